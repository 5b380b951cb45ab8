package ad.tasks

import com.inmobi.media.rh0
import functions.Function0Action
import kotlin.jvm.internal.x_2
import org.xmlpull.v1.XmlPullParser

/** Parses with [rh0.a] when [mode] is 0, otherwise with [rh0.b]. */
class ParserCallable(
    val parser: XmlPullParser,
    val holder: rh0,
    val lock: x_2,
    val mode: Int
) : Function0Action {

    /**
     * Both branches take the same three operands. Only mode 0 selects a; every other value selects
     * b.
     */
    override fun invoke(): Any? = if (mode == 0) rh0.a(parser, holder, lock) else rh0.b(parser, holder, lock)
}
