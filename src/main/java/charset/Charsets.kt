/*
 * One shared constant, exposed to Java as a plain static field through @JvmField.
 */
package charset

import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

/**
 * The charset that text is encoded in by default.
 */
object Charsets {
    @JvmField
    val DEFAULT: Charset = StandardCharsets.UTF_8
}
