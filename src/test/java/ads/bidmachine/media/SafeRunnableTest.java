package ads.bidmachine.media;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class SafeRunnableTest {

    @Test
    public void runSwallowsWhatDoWorkThrows() {
        AtomicBoolean ran = new AtomicBoolean();
        SafeRunnable failing = () -> {
            ran.set(true);
            throw new IllegalStateException("boom");
        };
        failing.run();
        assertTrue(ran.get());
    }
}
