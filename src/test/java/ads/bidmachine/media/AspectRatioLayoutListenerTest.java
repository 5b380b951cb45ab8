package ads.bidmachine.media;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AspectRatioLayoutListenerTest {

    @Test
    public void sizeChangeGivesTheTargetTheNewWidthAndScaledHeight() {
        AspectRatioView target = new AspectRatioView(RuntimeEnvironment.getApplication());
        AspectRatioLayoutListener listener = new AspectRatioLayoutListener(target, 0.5f);
        View observed = new View(RuntimeEnvironment.getApplication());

        listener.onLayoutChange(observed, 0, 0, 400, 300, 0, 0, 0, 0);

        ViewGroup.LayoutParams params = target.getLayoutParams();
        assertEquals(400, params.width);
        assertEquals(150, params.height);
    }
}
