// Stands in for androidx.appcompat.view.ContextThemeWrapper (AndroidX AppCompat library): a context with its own
// theme, which is the platform android.view.ContextThemeWrapper.
package androidx.appcompat.view;

import android.content.Context;

/**
 * The library's class extends ContextWrapper, not the platform ContextThemeWrapper.
 */
public class ContextThemeWrapper extends android.view.ContextThemeWrapper {

    public ContextThemeWrapper(Context base, int themeResId) {
        super(base, themeResId);
    }
}
