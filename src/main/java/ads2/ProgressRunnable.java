package ads2;

import app.icons.Progressive;
import app.icons.Task;

/**
 * target must be Progressive, because run casts it and throws ClassCastException otherwise. The
 * three values reach fade unchanged.
 */
public final class ProgressRunnable implements Task {
    public final long startTime;
    public final Object target;
    public final float volume;
    public final long endTime;

    public ProgressRunnable(Object arg1, long arg2, long arg4, float arg6) {
        this.target = arg1;
        this.startTime = arg2;
        this.endTime = arg4;
        this.volume = arg6;
    }

    @Override
    public final void run() {
        ((Progressive)this.target).fade(this.startTime, this.endTime, this.volume);
    }
}
