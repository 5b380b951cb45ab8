package app.bridge2;

/**
 * The app's resource ids that the list item holder looks up.
 */
public final class R {

    private R() {
    }

    public static final class id {
        public static final int list_item_action_icon = 0x7f0a0001;

        private id() {
        }
    }
}
