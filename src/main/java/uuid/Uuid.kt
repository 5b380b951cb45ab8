/*
 * Represents a 128-bit UUID as two longs, with value equality, unsigned ordering and the
 * 36-character hex text form. Serialization goes through UuidProxy: writeReplace hands the proxy
 * to the stream, and readObject refuses any stream that carries Uuid's fields directly.
 */
package uuid

import charset.Charsets
import hex.HexFormatter
import java.io.InvalidObjectException
import java.io.ObjectInputStream
import java.io.Serializable

/**
 * Immutable UUID class.
 */
class Uuid(

    @JvmField
    val mostSignificantBits: Long,

    @JvmField
    val leastSignificantBits: Long,

) : Comparable<Uuid>, Serializable {

    /** Returns a string representation of this object */
    override fun toString(): String {
        // The separators at 8, 13, 18 and 23 split the 36 characters into groups of 8, 4, 4, 4 and
        // 12 hex digits. Three calls fill 16 digits from the high long and two fill 16 from the
        // low long.
        val buffer = ByteArray(36)

        // 45 is the '-' separator between the hex groups
        HexFormatter.writeHexBytes(mostSignificantBits, 0, 0, 4, buffer)
        buffer[8] = 45
        HexFormatter.writeHexBytes(mostSignificantBits, 9, 4, 6, buffer)
        buffer[13] = 45
        HexFormatter.writeHexBytes(mostSignificantBits, 14, 6, 8, buffer)
        buffer[18] = 45
        HexFormatter.writeHexBytes(leastSignificantBits, 19, 0, 2, buffer)
        buffer[23] = 45
        HexFormatter.writeHexBytes(leastSignificantBits, 24, 2, 8, buffer)

        return String(buffer, Charsets.DEFAULT)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Uuid) return false
        return mostSignificantBits == other.mostSignificantBits && leastSignificantBits == other.leastSignificantBits
    }

    override fun hashCode(): Int {
        // xor folds both halves into one long, and Long.hashCode then folds its upper and lower 32
        // bits, so equal UUIDs always hash equally.
        return (mostSignificantBits xor leastSignificantBits).hashCode()
    }

    /**
     * Compares as unsigned numbers because xor with Long.MIN_VALUE flips the sign bit. For
     * example, high bits 0x8000000000000000 against 1 become 0 against Long.MIN_VALUE + 1, so the
     * first sorts after the second. The low long decides only when the high longs are equal.
     */
    override fun compareTo(other: Uuid): Int {
        return if (mostSignificantBits != other.mostSignificantBits) {
            (mostSignificantBits xor Long.MIN_VALUE).compareTo(
                other.mostSignificantBits xor Long.MIN_VALUE
            )
        } else {
            (leastSignificantBits xor Long.MIN_VALUE).compareTo(
                other.leastSignificantBits xor Long.MIN_VALUE
            )
        }
    }

    private fun readObject(ois: ObjectInputStream) {
        throw InvalidObjectException("Deserialization is supported via proxy only")
    }

    /**
     * The stream receives this proxy with both longs copied in, so the serialized form is the
     * proxy's.
     */
    private fun writeReplace(): Any {
        return UuidProxy().apply {
            this.mostSignificantBits = this@Uuid.mostSignificantBits
            this.leastSignificantBits = this@Uuid.leastSignificantBits
        }
    }

    companion object {

        @JvmField val NIL = Uuid(0L, 0L)

    }

}
