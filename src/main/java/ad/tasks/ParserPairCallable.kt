/*
 * Remembers which of two argument orders built it, holder before first or first before holder, and
 * on invoke calls the rh0.a overload that takes that order.
 */
package ad.tasks

import com.inmobi.media.rh0
import functions.Function0Action
import kotlin.jvm.internal.x_2
import org.xmlpull.v1.XmlPullParser

/** Calls the four-argument [rh0.a] overload chosen by the constructor that was used. */
class ParserPairCallable private constructor(
    val mode: Int,
    val parser: XmlPullParser,
    val first: x_2,
    val holder: rh0,
    val second: x_2
) : Function0Action {

    constructor(parser: XmlPullParser, holder: rh0, first: x_2, second: x_2) : this(0, parser, first, holder, second)

    constructor(parser: XmlPullParser, first: x_2, holder: rh0, second: x_2) : this(1, parser, first, holder, second)

    /**
     * Mode 0 comes only from the holder-first constructor and mode 1 only from the other.
     */
    override fun invoke(): Any? =
        if (mode == 0) rh0.a(parser, holder, first, second) else rh0.a(parser, first, holder, second)
}
