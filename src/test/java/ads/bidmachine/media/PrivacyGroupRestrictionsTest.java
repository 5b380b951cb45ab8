package ads.bidmachine.media;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PrivacyGroupRestrictionsTest {

    private static String dispatch(PrivacyGroupRestrictions restrictions) {
        StringBuilder ran = new StringBuilder();
        restrictions.dispatchRunnables(() -> ran.append("pass"), () -> ran.append("suppress"),
                () -> ran.append("empty"));
        return ran.toString();
    }

    @Test
    public void sensitiveIdDecidesWhichRunnableRuns() {
        assertEquals("suppress", dispatch(new PrivacyGroupRestrictions()));
        assertEquals("pass", dispatch(new PrivacyGroupRestrictions(PrivacyMode.PASS,
                PrivacyMode.SUPPRESS, PrivacyMode.SUPPRESS, PrivacyMode.SUPPRESS, PrivacyMode.SUPPRESS)));
    }
}
