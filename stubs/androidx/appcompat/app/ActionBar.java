// Stands in for androidx.appcompat.app.ActionBar (AndroidX AppCompat library): the activity's action bar, here a
// wrapper over the platform android.app.ActionBar (the toolbar given to setSupportActionBar). Short names the
// app's code uses (r, t, w) are one-line aliases.
package androidx.appcompat.app;

public class ActionBar {
    final android.app.ActionBar platform;

    ActionBar(android.app.ActionBar platform) {
        this.platform = platform;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        platform.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void r(boolean showHomeAsUp) {
        setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeAsUpIndicator(int resId) {
        platform.setHomeAsUpIndicator(resId);
    }

    public void t(int resId) {
        setHomeAsUpIndicator(resId);
    }

    public void setTitle(CharSequence title) {
        platform.setTitle(title);
    }

    public void w(CharSequence title) {
        setTitle(title);
    }
}
