// Stands in for androidx.core.view.MenuItemCompat (AndroidX Core library): the MenuItem call it forwards to.
package androidx.core.view;

import android.view.MenuItem;

public class MenuItemCompat {

    public static void setShowAsAction(MenuItem item, int actionEnum) {
        item.setShowAsAction(actionEnum);
    }
}
