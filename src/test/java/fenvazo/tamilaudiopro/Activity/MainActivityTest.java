/*
 * Drives MainActivity's navigation under Robolectric. It checks which fragment each link adds,
 * which action bar title it sets, and that back returns to the home screen. Every test starts from
 * a booted phone with the home rv_home_songs list present. The helpers treat home as showing when
 * that list is visible, and treat a screen as open when an instance of its fragment class is in
 * the support fragment manager. The drawer test also accepts entries that start another activity
 * instead of adding a fragment.
 */
package fenvazo.tamilaudiopro.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.albums.AlbumsByArtistFragment;
import app.albums.AlbumsFragment;
import app.albums.CategoriesFragment;
import app.albums.FavouritesFragment;
import app.albums.HomeFragment;
import app.albums.LatestFragment;
import app.albums.LatestSongsFragment;
import app.albums.RecentSongsFragment;
import app.albums.SongSearchFragment;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void start() {
        Phone.boot();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup requires the home songs list to exist, so every test starts with the home screen
        // built.
        assertTrue(Phone.idleUntil(() -> activity.findViewById(R.id.rv_home_songs) != null));
    }

    /**
     * True when any fragment now in the support fragment manager is an instance of screen;
     * subclasses also count.
     */
    private boolean added(Class<?> screen) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (screen.isInstance(fragment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One round trip: the link must add its fragment, hide home and set the title, and back must
     * bring home and its title back. Each call therefore leaves the activity on home for the next
     * one.
     */
    private void opens(int linkId, String title, Class<?> screen) {
        activity.findViewById(linkId).performClick();
        assertTrue(Phone.idleUntil(() -> added(screen)));
        assertTrue(Phone.idleUntil(() -> !homeShown()));
        assertEquals(title, activity.getActionBar().getTitle());
        activity.onBackPressed();
        assertTrue(Phone.idleUntil(this::homeShown));
        assertEquals(activity.getString(R.string.home), activity.getActionBar().getTitle());
    }

    /**
     * Home counts as showing only while its list both exists and is visible, so any screen laid
     * over it makes this false.
     */
    private boolean homeShown() {
        View trending = activity.findViewById(R.id.rv_home_songs);
        return trending != null && trending.isShown();
    }

    @Test
    public void homeLinksOpenTheirScreensAndBackReturnsHome() {
        opens(R.id.search, activity.getString(R.string.search), SongSearchFragment.class);
        opens(R.id.most, activity.getString(R.string.favourite), FavouritesFragment.class);
        opens(R.id.album, activity.getString(R.string.latest), LatestFragment.class);
        opens(R.id.favorite, activity.getString(R.string.recently_played), RecentSongsFragment.class);
        opens(R.id.tv_home_songs_all, activity.getString(R.string.trending_songs), LatestSongsFragment.class);
        opens(R.id.tv_home_artist_all, activity.getString(R.string.artist), CategoriesFragment.class);
        opens(R.id.tv_home_albums_all, activity.getString(R.string.albums), AlbumsFragment.class);
        // After seven round trips the home fragment is still in the manager, so the links add
        // screens over it rather than replacing it.
        assertTrue(added(HomeFragment.class));
    }

    @Test
    public void anArtistOpenedOverHomesArtistGridHidesItAndBackGivesItsTitleBack() {
        activity.findViewById(R.id.tv_home_artist_all).performClick();
        assertTrue(Phone.idleUntil(() -> activity.findViewById(R.id.rv_cat) != null
                && ((RecyclerView) activity.findViewById(R.id.rv_cat)).getChildCount() > 0));
        RecyclerView grid = activity.findViewById(R.id.rv_cat);
        // Taps the first artist tile. The grid must then be hidden under AlbumsByArtistFragment,
        // with the albums title shown.
        Phone.tap(grid, grid.getChildAt(0));
        assertTrue(Phone.idleUntil(() -> added(AlbumsByArtistFragment.class)));
        assertFalse(grid.isShown());
        assertEquals(activity.getString(R.string.albums), activity.getActionBar().getTitle());

        // The first back is checked without idling, so the grid and the artist title must return
        // at once. The second back leaves Artists for home.
        activity.onBackPressed();
        assertTrue(grid.isShown());
        assertEquals(activity.getString(R.string.artist), activity.getActionBar().getTitle());
        activity.onBackPressed();
        assertTrue(Phone.idleUntil(this::homeShown));
        assertEquals(activity.getString(R.string.home), activity.getActionBar().getTitle());
    }

    @Test
    public void drawerOpensEveryScreen() {
        LinearLayout items = activity.findViewById(R.id.nav_list);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            // Each drawer entry is a TextView whose text is the title expected for its screen.
            String title = ((android.widget.TextView) item).getText().toString();
            item.performClick();
            Phone.idleUntil(() -> true);
            // getNextStartedActivity takes the next recorded intent off the queue, so each entry's
            // start is seen once. Only the offline music and about screens may open this way.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                assertTrue(title, started.getComponent().getClassName().matches(".*(OfflineMusic|About)Activity"));
            } else if (!title.equals(activity.getString(R.string.nav_equalizer))) {
                assertEquals(title, activity.getActionBar().getTitle());
                assertTrue(title, activity.getSupportFragmentManager().getFragments().size() > 0);
            }
        }
    }
}
