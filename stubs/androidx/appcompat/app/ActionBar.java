// Stands in for androidx.appcompat.app.ActionBar (AndroidX AppCompat library): the activity's action bar, here a
// wrapper over the platform android.app.ActionBar (the toolbar given to setSupportActionBar).
package androidx.appcompat.app;

public class ActionBar {
    final android.app.ActionBar platform;

    ActionBar(android.app.ActionBar platform) {
        this.platform = platform;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        platform.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeAsUpIndicator(int resId) {
        platform.setHomeAsUpIndicator(resId);
    }

    public void setTitle(CharSequence title) {
        platform.setTitle(title);
    }
}
