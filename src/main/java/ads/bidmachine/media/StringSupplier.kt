/*
 * On each invoke, supplies either the UTF-8 bytes of a string or a log message built from it,
 * chosen by kind.
 */
package ads.bidmachine.media

import kotlin.jvm.internal.Lambda

class StringSupplier(private val value: String, private val kind: Int) : Lambda<Any>(0), Function0<Any> {
    override fun invoke(): Any {
        // Kinds 9, 10, 11, 15, 18, 19 and 27 return the string unchanged, and a kind above 28 or
        // below 0 gives the missing-parameters message.
        return when (kind) {
            // Returns a ByteArray, while every other kind returns a String.
            0 -> value.toByteArray(Charsets.UTF_8)
            1 -> "Starting download $value"
            2 -> "Download success: $value"
            3 -> "Active download detected: $value"
            4 -> "target - $value"
            5 -> "target - $value"
            6 -> "Can't parse change layout value to ElementLayoutParams - $value"
            7 -> "target - $value"
            8 -> "target - $value"
            9 -> value
            10 -> value
            11 -> value
            12 -> "target - $value"
            13 -> "target - $value"
            14 -> "target - $value"
            15 -> value
            16 -> "target - $value"
            17 -> "target - $value"
            18 -> value
            19 -> value
            20 -> "target - $value"
            21 -> "Callback - onCalendarEvent: $value"
            22 -> "Callback - onExpand: $value"
            23 -> "Callback - onOpen: $value"
            24 -> "Callback - onOpenPrivacySheet: $value"
            25 -> "Callback - onPlayVideo: $value"
            26 -> "Callback - onStorePicture: $value"
            27 -> value
            28 -> "$value is unknown"
            else -> "URL $value is missing parameters"
        }
    }
}
