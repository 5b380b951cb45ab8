/*
 * Checks Uuid's text form, its ordering and Java serialization; roundTrip writes a value to an
 * in-memory ObjectOutputStream and reads it back as a new object.
 */
package uuid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class UuidTest {

    private static Object roundTrip(Object value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return in.readObject();
        }
    }

    @Test
    public void textIsGroupedHex() {
        assertEquals("01234567-89ab-cdef-fedc-ba9876543210",
                new Uuid(0x0123456789abcdefL, 0xfedcba9876543210L).toString());
    }

    @Test
    public void orderIsUnsigned() {
        // MIN_VALUE has the top bit set, so unsigned it is 2^63 and sorts above MAX_VALUE, 2^63 -
        // 1.
        assertTrue(new Uuid(Long.MIN_VALUE, 0).compareTo(new Uuid(Long.MAX_VALUE, 0)) > 0);
        // With equal high halves the low ones decide, and -1 reads as 2^64 - 1.
        assertTrue(new Uuid(1, -1).compareTo(new Uuid(1, 1)) > 0);
    }

    @Test
    public void serializedThroughTheProxyWithNilShared() throws Exception {
        Uuid uuid = new Uuid(5, 7);
        assertEquals(uuid, roundTrip(uuid));
        // assertSame requires the NIL instance itself, not just an equal value.
        assertSame(Uuid.NIL, roundTrip(new Uuid(0, 0)));
    }
}
