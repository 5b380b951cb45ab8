package ads;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ProxyErrorLoggerTest {

    @Test
    public void messageNamesTheApiForApiExceptionsAndTheClassOtherwise() {
        ProxyErrorLogger.logError("open", new ApiException("Camera", "E1", "busy"));
        ProxyErrorLogger.logError("close", new IllegalStateException("bad"));

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ProxyApiRegistrar");
        assertEquals("Camera: Error returned from calling open: E1 Details: busy", logs.get(0).msg);
        assertEquals("IllegalStateException: Error returned from calling close: bad", logs.get(1).msg);
    }
}
