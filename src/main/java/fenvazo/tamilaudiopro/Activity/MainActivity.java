/*
 * Builds the drawer from NAV_TITLES, maps each position to a fragment or an activity, and manages
 * the fragment stack in R.id.fragment. onCreate fills AppState's context, receiver, name and
 * version, then opens position 0. showFragment keeps at most one screen on the back stack, for
 * search, and tags every fragment with its title so onBackPressed can restore the toolbar title
 * after a pop.
 */
package fenvazo.tamilaudiopro.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.odia.djremix.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

import app.albums.AlbumsFragment;
import app.albums.CategoriesFragment;
import app.albums.CategoriesFragment2;
import app.albums.DashboardFragment;
import app.albums.DownloadsFragment;
import app.albums.FavouritesFragment;
import app.albums.LatestFragment;
import app.albums.PlaylistFragment;
import app.albums.PlaylistSearchFragment;
import app.albums.RecentSongsFragment;
import app.albums.SongSearchFragment;
import app.security.AppState;
import fenvazo.tamilaudiopro.Navigation.callback.NavigationItemListener;
import fenvazo.tamilaudiopro.Receiver.MediaReceiver;

/**
 * The launcher: sets the app's start state, shows the dashboard (home) in R.id.fragment, and its drawer opens every
 * screen of the app.
 */
public class MainActivity extends BaseActivity {

    /** The drawer's entries, in list order (the position onItemClick gets). */
    private static final int[] NAV_TITLES = {R.string.home, R.string.latest, R.string.albums, R.string.artist,
            R.string.category, R.string.playlist, R.string.nav_my_playlists, R.string.favourite,
            R.string.recently_played, R.string.downloaded, R.string.search, R.string.music_library,
            R.string.nav_equalizer, R.string.nav_about};

    /**
     * Every drawer row routes through here: the drawer closes first, then the chosen screen opens.
     */
    private final NavigationItemListener navigationListener = new NavigationItemListener() {
        @Override
        public void onItemClick(View view, int position) {
            drawerLayout.closeDrawer(Gravity.START);
            openScreen(position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity.onCreate must run first, because it builds the frame and the content_frame
        // that setContentView inflates into.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // AppState.appContext points at this activity and is set again in onResume each time this
        // screen returns to the front.
        AppState.appContext = this;
        AppState.receiver = new MediaReceiver(this);
        AppState.appName = AppState.receiver.getName();
        AppState.appVersion = AppState.receiver.getVersion();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        toolbar.setTitle(getString(R.string.home));
        setSupportActionBar(toolbar);
        // The navigation icon stands in for a drawer toggle; tapping it opens the drawer from the
        // start edge.
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        toolbar.setNavigationContentDescription(R.string.nav_open_drawer);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        LinearLayout navList = (LinearLayout) findViewById(R.id.nav_list);
        // Each row's index becomes the position given to openScreen, copied into a final local
        // because the anonymous listener may only capture effectively final values.
        for (int i = 0; i < NAV_TITLES.length; i++) {
            // attachToRoot is false so the TextView itself is returned; addView below attaches it.
            TextView item = (TextView) getLayoutInflater().inflate(R.layout.nav_drawer_item, navList, false);
            item.setText(NAV_TITLES[i]);
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationListener.onItemClick(v, position);
                }
            });
            navList.addView(item);
        }

        // The dashboard opens on every create; showFragment removes whatever fragments the manager
        // already holds, so restored ones are replaced.
        openScreen(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.appContext = this;
    }

    /**
     * A screen that took Home's place (not on the back stack) goes back to Home; back on Home leaves the app; a popped
     * screen gives the title back to the one beneath it.
     */
    @Override
    public void onBackPressed() {
        View home = findViewById(R.id.ll_home);
        // Example: Albums replaced Home, the back stack is empty, the drawer is closed and the
        // panel is collapsed, so back returns to Home instead of leaving. When ll_home is shown,
        // or search sits on the back stack, the else branch runs.
        if ((home == null || !((View) home.getParent()).isShown()) && getSupportFragmentManager().getBackStackEntryCount() == 0
                && !drawerLayout.isDrawerOpen(Gravity.START)
                && slidingUpPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
            openScreen(0);
        } else {
            // The count before the call tells whether super actually popped a fragment; if it
            // closed the drawer or collapsed the panel instead, the title is left alone.
            int entries = getSupportFragmentManager().getBackStackEntryCount();
            super.onBackPressed();
            if (getSupportFragmentManager().getBackStackEntryCount() < entries) {
                // The toolbar shows the title (tag) of the screen now in front: the last one not hidden.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                // Scanning from the end finds the most recently added visible fragment, for
                // example Albums unhidden after search is popped.
                for (int i = fragments.size() - 1; i >= 0; i--) {
                    if (!fragments.get(i).isHidden()) {
                        getSupportActionBar().setTitle(fragments.get(i).getTag());
                        break;
                    }
                }
            }
        }
    }

    /** Opens the drawer entry at position (see NAV_TITLES). */
    public void openScreen(int position) {
        // Switching on the resource id rather than the position keeps each case tied to its entry
        // if NAV_TITLES is reordered; a position outside the array throws.
        String title = getString(NAV_TITLES[position]);
        switch (NAV_TITLES[position]) {
            case R.string.home:
                showFragment(new DashboardFragment(), title);
                break;
            case R.string.latest:
                showFragment(new LatestFragment(), title);
                break;
            case R.string.albums:
                showFragment(new AlbumsFragment(), title);
                break;
            case R.string.artist:
                showFragment(new CategoriesFragment(), title);
                break;
            case R.string.category:
                showFragment(new CategoriesFragment2(), title);
                break;
            case R.string.playlist:
                showFragment(new PlaylistSearchFragment(), title);
                break;
            case R.string.nav_my_playlists:
                showFragment(new PlaylistFragment(), title);
                break;
            case R.string.favourite:
                showFragment(new FavouritesFragment(), title);
                break;
            case R.string.recently_played:
                showFragment(new RecentSongsFragment(), title);
                break;
            case R.string.downloaded:
                showFragment(new DownloadsFragment(), title);
                break;
            case R.string.search:
                showFragment(new SongSearchFragment(), title);
                break;
            case R.string.music_library:
                // The library, equalizer and about entries start activities, so the fragment area
                // and the title stay as they were.
                startActivity(new Intent(this, OfflineMusicActivity.class));
                break;
            case R.string.nav_equalizer:
                openEqualizer();
                break;
            default:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }

    /**
     * Shows fragment in R.id.fragment under tag title, the way HomeFragment opens its screens: the back stack is
     * emptied first; search is added over the hidden screen on the back stack (back returns to it), any other
     * screen takes the place of all that was shown.
     */
    private void showFragment(Fragment fragment, String title) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // popBackStack only queues a pop, so the count stays fixed during the loop and each entry
        // is queued once; with two entries, two pops are queued.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
        // The pops are queued; run them, so getFragments() below is what remains.
        fragmentManager.executePendingTransactions();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Search is recognised by its title, the same string that serves as its tag.
        boolean search = title.equals(getString(R.string.search));
        // Example: Albums is shown and Search is chosen, so Albums is hidden and Search is added
        // on the back stack; choosing Latest instead removes Albums. getFragments() lists every
        // fragment the manager holds.
        for (Fragment shown : fragmentManager.getFragments()) {
            if (search) {
                transaction.hide(shown);
            } else {
                transaction.remove(shown);
            }
        }
        // The title used as tag is what onBackPressed later reads back into the toolbar.
        transaction.add(R.id.fragment, fragment, title);
        if (search) {
            transaction.addToBackStack(title);
        }
        transaction.commit();
        getSupportActionBar().setTitle(title);
    }
}
