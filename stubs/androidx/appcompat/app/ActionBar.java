// Stands in for androidx.appcompat.app.ActionBar (AndroidX AppCompat library): the activity's action bar, here a
// wrapper over the platform android.app.ActionBar (the toolbar given to setSupportActionBar). The app's code only
// uses the short names r (setDisplayHomeAsUpEnabled) and t (setHomeAsUpIndicator); w is a one-line alias of setTitle.
package androidx.appcompat.app;

public class ActionBar {
    final android.app.ActionBar platform;

    ActionBar(android.app.ActionBar platform) {
        this.platform = platform;
    }

    public void r(boolean showHomeAsUp) {
        platform.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void t(int resId) {
        platform.setHomeAsUpIndicator(resId);
    }

    public void setTitle(CharSequence title) {
        platform.setTitle(title);
    }

    public void w(CharSequence title) {
        setTitle(title);
    }
}
