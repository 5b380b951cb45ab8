package views;

import android.content.Context;
import android.view.View;

/**
 * The view that the ad views build on; it adds nothing to a plain View.
 */
public class BaseView extends View {

    public BaseView(Context context) {
        super(context);
    }
}
