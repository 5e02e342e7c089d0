// Stands in for androidx.appcompat.widget.PopupMenu (AndroidX AppCompat library): the platform
// android.widget.PopupMenu.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;

/**
 * The library's PopupMenu does not extend the platform one.
 */
public class PopupMenu extends android.widget.PopupMenu {

    public PopupMenu(Context context, View anchor) {
        super(context, anchor);
    }
}
