/*
 * Runnable that applies one of four static operations to a stored j instance: mode 0 passes it to
 * AnalyticsClient.a, modes 1 and 2 call j.c and j.a, and any other mode calls j.b.
 */
package app.task;

import com.vungle.ads.internal.AnalyticsClient;
import com.vungle.ads.internal.executor.j;

public final class ReleaseTask implements Runnable {
    public final int mode;
    public final j target;

    public ReleaseTask(j target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                AnalyticsClient.a(this.target);
                return;
            case 1:
                j.c(this.target);
                return;
            case 2:
                j.a(this.target);
                return;
            default:
                j.b(this.target);
                return;
        }
    }
}
