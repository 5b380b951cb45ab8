package ads.bidmachine.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class StringSupplierTest {

    @Test
    public void kindPicksTheMessage() {
        assertArrayEquals("é".getBytes(StandardCharsets.UTF_8), (byte[]) new StringSupplier("é", 0).invoke());
        assertEquals("Starting download f.mp4", new StringSupplier("f.mp4", 1).invoke());
        assertEquals("v", new StringSupplier("v", 9).invoke());
        assertEquals("Callback - onExpand: v", new StringSupplier("v", 22).invoke());
        assertEquals("URL u is missing parameters", new StringSupplier("u", 29).invoke());
    }
}
