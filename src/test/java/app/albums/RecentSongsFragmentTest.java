/*
 * Checks the recently played list that `DownloadTracker` stores. It shows newest first, is cut to
 * `AppState.pageLimit` rows on the home strip and on its own screen, and a tap plays a song and
 * moves it to the top. Songs are stored before `MainActivity` is built, because the home strip
 * reads them while it loads. `assertPlays` checks both the player's current song and the first
 * stored recent entry. `pageLimit` is a shared static string, so its value is kept per test
 * instance and put back afterwards, and the player service is stopped after each test.
 */
package app.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.security.AppState;
import fenvazo.tamilaudiopro.Activity.MainActivity;
import fenvazo.tamilaudiopro.Activity.PlayerService;
import fenvazo.tamilaudiopro.Utils.DownloadTracker;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class RecentSongsFragmentTest {

    /**
     * JUnit builds a new instance for each test, so this holds the limit as it was before that
     * test changed it.
     */
    private final String pageLimit = AppState.pageLimit;

    @Before
    public void boot() {
        Phone.boot();
    }

    @After
    public void restore() {
        AppState.pageLimit = pageLimit;
    }

    private static String title(RecyclerView list, int row) {
        // The title is read from the row's view, so the row must already be laid out.
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_songlist_name)).getText().toString();
    }

    /** The player plays the song, which goes to the top of the stored list. */
    private static void assertPlays(String title) {
        Phone.runLivingService(PlayerService.class);
        assertEquals(title, AppState.playQueue.get(AppState.currentIndex).getTitle());
        // After the service has run, the stored list's first entry must be the same song, which
        // shows that playing moves it to the top.
        assertEquals(title, new DownloadTracker(Phone.app()).getRecentSongs(true, "1").get(0).getTitle());
    }

    private static RecyclerView openRecent(Activity activity) {
        Phone.findText(activity.findViewById(R.id.nav_list), activity.getString(R.string.recently_played)).performClick();
        // The screen's view and its adapter appear later than the click, so the wait needs both
        // before the list is used.
        assertTrue(Phone.idleUntil(() -> activity.findViewById(R.id.rv_recent) != null
                && ((RecyclerView) activity.findViewById(R.id.rv_recent)).getAdapter() != null));
        return activity.findViewById(R.id.rv_recent);
    }

    @After
    public void end() {
        Phone.endLivingService(PlayerService.class);
    }

    @Test
    public void recentNewestFirstUpToThePageLimitOnHomeAndItsScreen() {
        DownloadTracker tracker = new DownloadTracker(Phone.app());
        String[] played = {"One", "Two", "Three", "Four"};
        for (int i = 0; i < played.length; i++) {
            // This stores ids "200" to "203" in the order One, Two, Three, Four.
            tracker.addRecent(FavouritesFragmentTest.song("20" + i, played[i]), true);
        }
        // Playing id "201" again moves "Two" to the top without a second copy, giving Two, Four,
        // Three, One.
        tracker.addRecent(FavouritesFragmentTest.song("201", "Two"), true);
        // The limit is set before the activity is built; with "3", the home strip shows Two, Four,
        // Three and drops One.
        AppState.pageLimit = "3";

        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = activity.findViewById(R.id.recyclerView_home_recent);
        assertTrue(Phone.idleUntil(() -> home.getAdapter() != null && home.getChildCount() == 3));
        assertNotNull(Phone.findText(home.getChildAt(0), "Two"));
        assertNotNull(Phone.findText(home.getChildAt(1), "Four"));
        assertNotNull(Phone.findText(home.getChildAt(2), "Three"));
        // Row 1 is "Four", and playing it makes the order Four, Two, Three.
        Phone.tap(home, home.getChildAt(1));
        assertPlays("Four");

        activity.findViewById(R.id.favorite).performClick();
        assertTrue(Phone.idleUntil(() -> activity.findViewById(R.id.rv_recent) != null
                && ((RecyclerView) activity.findViewById(R.id.rv_recent)).getAdapter() != null));
        RecyclerView recent = activity.findViewById(R.id.rv_recent);
        // The screen's list has one child beyond the song rows, so subtracting it leaves three
        // rows within the limit.
        assertEquals(3, recent.getChildCount() - 1);
        assertEquals("Four", title(recent, 0));
        assertEquals("Two", title(recent, 1));
        assertEquals("Three", title(recent, 2));
        // Row 2 is "Three".
        recent.getChildAt(2).findViewById(R.id.ll_songlist).performClick();
        assertPlays("Three");
    }

    @Test
    public void aTapAfterTheListWasReadInANewOrderPlaysTheTappedSong() {
        DownloadTracker tracker = new DownloadTracker(Phone.app());
        String[] played = {"One", "Two", "Three"};
        for (int i = 0; i < played.length; i++) {
            tracker.addRecent(FavouritesFragmentTest.song("20" + i, played[i]), true);
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = activity.findViewById(R.id.recyclerView_home_recent);
        assertTrue(Phone.idleUntil(() -> home.getAdapter() != null && home.getChildCount() == 3));
        Phone.tap(home, home.getChildAt(1)); // Three, Two, One: Two goes to the top
        assertPlays("Two");
        ((MainActivity) activity).openScreen(0);
        // The wait needs a new list instance, so the next tap uses the order read after "Two"
        // moved up, not the old rows.
        assertTrue(Phone.idleUntil(() -> activity.findViewById(R.id.recyclerView_home_recent) != home
                && ((RecyclerView) activity.findViewById(R.id.recyclerView_home_recent)).getChildCount() == 3));
        RecyclerView homeAgain = activity.findViewById(R.id.recyclerView_home_recent);
        Phone.tap(homeAgain, homeAgain.getChildAt(1)); // Two, Three, One
        assertPlays("Three");

        RecyclerView recent = openRecent(activity); // Three, Two, One
        recent.getChildAt(2).findViewById(R.id.ll_songlist).performClick();
        assertPlays("One");
        recent = openRecent(activity); // One, Three, Two
        // After "One" moves up the order is One, Three, Two, so row 1 is "Three", and the tap must
        // play it rather than whatever held that row before.
        assertEquals("Three", title(recent, 1));
        recent.getChildAt(1).findViewById(R.id.ll_songlist).performClick();
        assertPlays("Three");
    }
}
