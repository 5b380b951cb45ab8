package logging;

/**
 * A logger named after the class that owns it.
 */
public final class Logger {
    public final String name;

    public Logger(String name) {
        this.name = name;
    }
}
