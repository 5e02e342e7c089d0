// Stands in for androidx.appcompat.app.AppCompatActivity (AndroidX AppCompat library): a FragmentActivity whose
// "support" action bar is the platform one. setSupportActionBar(Toolbar) makes the toolbar the activity's action
// bar (the app's themes have no window action bar); getSupportActionBar() wraps it, or is null
// while the activity has none.
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar supportActionBar;

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar platform = getActionBar();
        if (platform == null) {
            return null;
        }
        if (supportActionBar == null || supportActionBar.platform != platform) {
            supportActionBar = new ActionBar(platform);
        }
        return supportActionBar;
    }
}
