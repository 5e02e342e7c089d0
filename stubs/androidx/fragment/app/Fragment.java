// Stands in for androidx.fragment.app.Fragment (AndroidX Fragment library): a part of an activity's screen with its
// own lifecycle, driven by the FragmentManager stand-in it is added to. The app's code overrides some lifecycle
// methods under short names (L0 onStart, J0 onResume, M0 onStop, F1 setUserVisibleHint): the real name's default
// body calls the short one, so an override under either name is reached.
package androidx.fragment.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    int state = INITIALIZING;
    FragmentManager fragmentManager;
    FragmentActivity host;
    int containerId;
    ViewGroup container;
    String tag;
    View view;
    boolean added;
    boolean hidden;
    boolean hasMenu;
    boolean menuVisible = true;
    boolean userVisibleHint = true;
    /** Number of back stack entries that hold this fragment (it keeps its instance while > 0). */
    int backStackNesting;
    private Bundle arguments;

    public Fragment() {
    }

    public final FragmentActivity getActivity() {
        return host;
    }


    public final String getTag() {
        return tag;
    }

    public final boolean isHidden() {
        return hidden;
    }

    public Context getContext() {
        return host;
    }


    public final Resources getResources() {
        if (host == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return host.getResources();
    }


    public final String getString(int resId) {
        return getResources().getString(resId);
    }


    public final FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    /**
     * Stores args with no check; the library throws IllegalStateException when the fragment is
     * added and its state has already been saved.
     */
    public void setArguments(Bundle args) {
        arguments = args;
    }


    public final Bundle getArguments() {
        return arguments;
    }


    /** Asks the activity for onCreateOptionsMenu/onOptionsItemSelected calls while added and shown. */
    public void setHasOptionsMenu(boolean hasMenu) {
        if (this.hasMenu != hasMenu) {
            this.hasMenu = hasMenu;
            if (added && !hidden && host != null) {
                host.invalidateOptionsMenu();
            }
        }
    }


    public void setUserVisibleHint(boolean isVisibleToUser) {
        userVisibleHint = isVisibleToUser;
        F1(isVisibleToUser);
    }

    public void F1(boolean isVisibleToUser) {
    }

    /** Shown in the options menu or not (the pager adapter shows only its current page's menu). */
    void setMenuVisibility(boolean visible) {
        if (menuVisible != visible) {
            menuVisible = visible;
            if (hasMenu && added && !hidden && host != null) {
                host.invalidateOptionsMenu();
            }
        }
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    /**
     * The library throws SuperNotCalledException when an override skips super.onStart(); this stub
     * has no such check, and such an override also skips L0.
     */
    public void onStart() {
        L0();
    }

    public void L0() {
    }

    public void onResume() {
        J0();
    }

    public void J0() {
    }

    public void onStop() {
        M0();
    }

    public void M0() {
    }

    public void onDestroyView() {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
