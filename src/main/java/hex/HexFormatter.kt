package hex

/**
 * Writes bytes of a long as lowercase hex digits.
 */
object HexFormatter {
    private val DIGITS = "0123456789abcdef".toByteArray()

    /**
     * Writes the bytes from startByte until endByte of value, byte 0 being the most significant,
     * as two digits each into buffer from offset on.
     */
    @JvmStatic
    fun writeHexBytes(value: Long, offset: Int, startByte: Int, endByte: Int, buffer: ByteArray) {
        var index = offset
        for (i in startByte until endByte) {
            val b = (value shr ((7 - i) * 8)).toInt() and 0xff
            buffer[index++] = DIGITS[b shr 4]
            buffer[index++] = DIGITS[b and 0xf]
        }
    }
}
