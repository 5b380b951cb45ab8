/*
 * Abstract base for event trackers that keeps a non-null tracking key fixed at construction and
 * returns it unchanged.
 */
package tracking;

import androidx.annotation.NonNull;

public abstract class BaseEventTracker implements EventTracker {
    @NonNull
    private final Object trackingKey;

    public BaseEventTracker(@NonNull Object trackingKey) {
        this.trackingKey = trackingKey;
    }

    @Override
    @NonNull
    public Object getTrackingKey() {
        return this.trackingKey;
    }
}
