package app.icons;

/**
 * A unit of work posted to run later.
 */
public interface Task extends Runnable {
}
