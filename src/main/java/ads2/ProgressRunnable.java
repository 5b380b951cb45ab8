/*
 * A Task that, when run, casts its target to Progressive and calls fade with the stored start
 * time, end time and volume; a target of another type fails at that cast with ClassCastException.
 */
package ads2;

import app.icons.Progressive;
import app.icons.Task;

public final class ProgressRunnable implements Task {
    public final long startTime;
    public final Object target;
    public final float volume;
    public final long endTime;

    public ProgressRunnable(Object target, long startTime, long endTime, float volume) {
        this.target = target;
        this.startTime = startTime;
        this.endTime = endTime;
        this.volume = volume;
    }

    @Override
    public final void run() {
        ((Progressive)this.target).fade(this.startTime, this.endTime, this.volume);
    }
}
