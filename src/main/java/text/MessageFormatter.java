package text;

/**
 * Joins message parts: each part is appended to the builder in the order given.
 */
public final class MessageFormatter {

    private MessageFormatter() {
    }

    public static void append(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
    }
}
