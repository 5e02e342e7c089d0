// Stands in for androidx.fragment.app.FragmentActivity (AndroidX Fragment library): an android.app.Activity that
// owns a FragmentManager stand-in, moves its fragments with its own lifecycle, lets fragments that asked for it
// add to and handle the options menu, and pops the fragment back stack on back before leaving.
package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

public class FragmentActivity extends Activity {
    private final FragmentManager fragments = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The library restores saved fragments from savedInstanceState, but this stub ignores it,
        // so a recreated activity starts with no fragments.
        fragments.dispatchState(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragments.dispatchState(Fragment.ACTIVITY_CREATED);
        fragments.dispatchState(Fragment.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        fragments.dispatchState(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        fragments.dispatchState(Fragment.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        fragments.dispatchState(Fragment.ACTIVITY_CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragments.dispatchState(Fragment.INITIALIZING);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        boolean show = super.onCreatePanelMenu(featureId, menu);
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            show |= fragments.dispatchCreateOptionsMenu(menu, getMenuInflater());
        }
        return show;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (super.onMenuItemSelected(featureId, item)) {
            return true;
        }
        return featureId == Window.FEATURE_OPTIONS_PANEL && fragments.dispatchOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (!fragments.popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
