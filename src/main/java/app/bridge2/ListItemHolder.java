/*
 * Looks up the five child views of a list row once by id and keeps them in final fields. The
 * title, subtitle and both icons use the platform's stock ids, while the action icon uses an app
 * resource.
 */
package app.bridge2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ListItemHolder {
    public final ImageView actionIcon;
    public final ImageView icon;
    public final ImageView secondaryIcon;
    public final TextView subtitle;
    public final TextView title;

    /**
     * Any id that is absent from the row leaves its field null.
     */
    public ListItemHolder(View view) {
        this.title = view.findViewById(android.R.id.text1);
        this.subtitle = view.findViewById(android.R.id.text2);
        this.icon = view.findViewById(android.R.id.icon1);
        this.secondaryIcon = view.findViewById(android.R.id.icon2);
        this.actionIcon = view.findViewById(R.id.list_item_action_icon);
    }
}
