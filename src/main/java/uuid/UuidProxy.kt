/*
 * Carries a Uuid through Java serialization as exactly two longs, high then low, and turns back
 * into a Uuid when read.
 */
package uuid

import java.io.Externalizable
import java.io.IOException
import java.io.ObjectInput
import java.io.ObjectOutput

/**
 * Externalizable needs the public no-argument constructor Kotlin generates here, because the
 * stream creates the object before readExternal fills it.
 */
class UuidProxy : Externalizable {

    var mostSignificantBits: Long = 0
    var leastSignificantBits: Long = 0

    @Throws(IOException::class)
    override fun writeExternal(out: ObjectOutput) {
        out.writeLong(mostSignificantBits)
        out.writeLong(leastSignificantBits)
    }

    @Throws(IOException::class)
    override fun readExternal(input: ObjectInput) {
        // The read order must match writeExternal: high long first, then low.
        mostSignificantBits = input.readLong()
        leastSignificantBits = input.readLong()
    }

    /**
     * An all-zero pair resolves to the shared Uuid.NIL, so a deserialized nil is the same instance
     * as the constant; any other pair builds a new Uuid.
     */
    private fun readResolve(): Any {
        return if (mostSignificantBits == 0L && leastSignificantBits == 0L)
            Uuid.NIL else
            Uuid(mostSignificantBits, leastSignificantBits)
    }

    companion object {

        private const val serialVersionUID: Long = 0

    }

}
