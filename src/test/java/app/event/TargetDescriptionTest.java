package app.event;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TargetDescriptionTest {

    @Test
    public void onlyTypeZeroLeavesOutTheValueLabel() {
        assertEquals("target - t, v", new TargetDescription("t", "v", 0).invoke());
        assertEquals("target - t, value - null", new TargetDescription("t", null, 1).invoke());
    }
}
