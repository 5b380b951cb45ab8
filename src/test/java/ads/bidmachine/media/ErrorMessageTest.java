package ads.bidmachine.media;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ErrorMessageTest {

    @Test
    public void kindPicksTheMessage() {
        assertEquals("Not enough parameters - fade (x)", new ErrorMessage("fade", "x", 0).get());
        assertEquals("Unsupported animation base - b (y)", new ErrorMessage("b", "y", 2).get());
        assertEquals("Unsupported animation easing - e (z)", new ErrorMessage("e", "z", 7).get());
    }
}
