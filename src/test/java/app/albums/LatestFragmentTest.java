/*
 * Checks the latest and trending song lists. It covers paging the latest list up to a cap, the
 * back-to-top button, and filtering and playing through the toolbar search. It also holds the
 * row-reading helpers the other screen tests share.
 */
package app.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.security.AppState;
import fenvazo.tamilaudiopro.Activity.MainActivity;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class LatestFragmentTest {

    /**
     * Saved at instance creation and written back after each test, since tests change the static
     * limit.
     */
    private final String pageLimit = AppState.pageLimit;
    private Activity activity;

    @Before
    public void start() {
        Phone.boot();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.idleUntil(() -> true);
    }

    @After
    public void restore() {
        AppState.pageLimit = pageLimit;
    }

    /** The texts of the views with this id in the list's rows. */
    public static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child rows without the id, such as footer rows, are skipped.
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The song titles the list shows. */
    public static List<String> titles(RecyclerView list) {
        return texts(list, R.id.tv_songlist_name);
    }

    /** Typing in the toolbar search shows the loaded songs with the text in their title; a tap plays the one tapped. */
    static void filtersAndPlays(Activity activity, RecyclerView list, int all, String word) {
        SearchView search = Phone.toolbarSearch(activity);
        // Not submitted, so the filter works on the rows already loaded.
        search.setQuery(word, false);
        assertTrue(Phone.idleUntil(() -> titles(list).size() < all));
        List<String> shown = titles(list);
        // At least two matches are needed, since row 1 is tapped.
        assertTrue(shown.size() > 1);
        for (String title : shown) {
            // Titles are lowercased but word is not, so callers must pass word in lower case.
            assertTrue(title, title.toLowerCase().contains(word));
        }
        list.getChildAt(1).findViewById(R.id.ll_songlist).performClick();
        SongSearchFragmentTest.assertPlays(shown.get(1));

        search.setQuery("", false);
        assertTrue(Phone.idleUntil(() -> titles(list).size() == all));
    }

    @Test
    public void latestLoadsAPageAtEachEndUpToFivePagesAndFilters() {
        // Ten per page, so pages 2 to 5 bring 20, 30, 40 and 50 titles.
        AppState.pageLimit = "10";
        Phone.findText(activity.findViewById(R.id.nav_list), activity.getString(R.string.latest)).performClick();
        View screen = Phone.front(activity);
        RecyclerView list = screen.findViewById(R.id.rv_latest);
        View fab = screen.findViewById(R.id.fab);
        assertTrue(Phone.idleUntil(() -> titles(list).size() == 10));
        for (int pages = 2; pages <= 5; pages++) {
            list.scrollBy(0, 1 << 20);
            int shown = pages * 10;
            assertTrue("page " + pages, Phone.idleUntil(() -> titles(list).size() == shown));
        }
        // A sixth scroll followed by a 500 ms wait still leaves 50, so paging stops after five
        // pages.
        list.scrollBy(0, 1 << 20);
        long asked = System.currentTimeMillis();
        Phone.idleUntil(() -> System.currentTimeMillis() > asked + 500);
        assertEquals(50, titles(list).size());

        assertEquals(View.VISIBLE, fab.getVisibility());
        // The button takes the list to the top and hides; a top of 0 or more means the first row
        // is fully in view.
        fab.performClick();
        assertEquals(View.GONE, fab.getVisibility());
        assertTrue(list.getChildAt(0).getTop() >= 0);

        filtersAndPlays(activity, list, 50, "dhun");
    }

    @Test
    public void trendingSeeAllShowsHomesTrendingSongsAndFilters() {
        RecyclerView home = activity.findViewById(R.id.rv_home_songs);
        assertTrue(Phone.idleUntil(() -> home.getAdapter() != null && home.getAdapter().getItemCount() > 0));
        // See all opens the trending list, which must match AppState.trendingItems in count and
        // order.
        activity.findViewById(R.id.tv_home_songs_all).performClick();
        RecyclerView list = Phone.front(activity).findViewById(R.id.rv_latest);
        assertTrue(Phone.idleUntil(() -> titles(list).size() == AppState.trendingItems.size()));
        for (int i = 0; i < AppState.trendingItems.size(); i++) {
            assertEquals(AppState.trendingItems.get(i).getTitle(), titles(list).get(i));
        }
        filtersAndPlays(activity, list, AppState.trendingItems.size(), "pal");
    }
}
