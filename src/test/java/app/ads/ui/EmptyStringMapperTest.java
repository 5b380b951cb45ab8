package app.ads.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EmptyStringMapperTest {

    @Test
    public void numbersMapToEmptyTextAndOtherValuesAreRejected() {
        assertEquals("", EmptyStringMapper.INSTANCE.invoke(3));
        try {
            EmptyStringMapper.INSTANCE.invoke("3");
            throw new AssertionError("a String was accepted");
        } catch (ClassCastException expected) {
            // only numbers are accepted
        }
    }
}
