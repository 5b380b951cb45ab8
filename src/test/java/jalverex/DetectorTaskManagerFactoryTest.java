/*
 * Invokes the factory's instance twice, then counts live threads named
 * JalveRexDetectorTaskManager; exactly one must exist, so both invocations share a single thread.
 */
package jalverex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetectorTaskManagerFactoryTest {

    @Test
    public void twoSchedulersShareOneHandlerThread() {
        DetectorTaskManagerFactory.Companion.getInstance().invoke();
        DetectorTaskManagerFactory.Companion.getInstance().invoke();
        long running = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("JalveRexDetectorTaskManager")).count();
        assertEquals(1, running);
    }
}
