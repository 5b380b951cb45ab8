/*
 * A one-method callback whose only call carries a time window and a target volume.
 */
package app.icons;

/**
 * A handle whose volume fades from startTime to endTime towards volume.
 */
public interface Progressive {
    void fade(long startTime, long endTime, float volume);
}
