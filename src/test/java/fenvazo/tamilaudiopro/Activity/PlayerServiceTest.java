/*
 * Drives Home's song list and the player panel under Robolectric. It checks that a tap starts
 * playback, that the panel title, play icon and equalizer bars follow the playing song, and that
 * pause, resume, next and previous act on AppState's shared queue. Other test classes reuse the
 * static helpers: startHome waits until the home list holds more than two rows, and tap and press
 * click a view and then pass PlayerService's pending starts to Phone.runLivingService. Phone.boot
 * resets the static state before each test, and the living service is destroyed after each test so
 * its statics do not reach the next one.
 */
package fenvazo.tamilaudiopro.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.model.Song;
import app.security.AppState;
import fenvazo.tamilaudiopro.Utils.DownloadTracker;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    @Before
    public void boot() {
        Phone.boot();
    }

    @After
    public void end() {
        Phone.endLivingService(PlayerService.class);
    }

    public static MainActivity startHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // More than two rows are needed because the tests tap positions 0 to 2 of this list; the
        // assertion fails the test if Home has not filled within idleUntil's 15 seconds.
        assertTrue(Phone.idleUntil(() -> rows(activity, R.id.rv_home_songs) > 2));
        return activity;
    }

    static int rows(Activity activity, int id) {
        // Searches the whole window, so a list on any screen the activity shows can be counted.
        return rows(activity.getWindow().getDecorView(), id);
    }

    static int rows(View screen, int id) {
        RecyclerView list = screen.findViewById(id);
        // Gives 0 instead of failing while the list is absent or has no adapter yet, so it can be
        // polled inside idleUntil.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static View row(Activity activity, int listId, int position) {
        // getChildAt counts laid-out children, not adapter positions, so position matches the
        // adapter only while the list sits scrolled to its top.
        return ((RecyclerView) activity.findViewById(listId)).getChildAt(position);
    }

    /** Taps the song at position of the list, as a person does; the player runs the start. */
    public static void tap(Activity activity, int listId, int position) {
        // The click goes to the row's ll_songlist view, not to the row itself; the service start
        // it causes is then run and must reach playing.
        row(activity, listId, position).findViewById(R.id.ll_songlist).performClick();
        playerRuns();
    }

    public static void press(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // A panel button may start PlayerService again; running the living service delivers that
        // intent to the same instance instead of building a new service each time.
        Phone.runLivingService(PlayerService.class);
    }

    public static void playerRuns() {
        Phone.runLivingService(PlayerService.class);
        assertTrue(Phone.idleUntil(PlayerService::isPlaying));
    }

    /** Lets the main looper's clock run on in small steps (songs load on real threads) until the condition holds. */
    static boolean clockRunsUntil(BooleanSupplier condition) {
        return Phone.idleUntil(() -> {
            // Each round moves the main looper's clock on 50 ms before checking, so timed playback
            // such as a song reaching its end advances, while idleUntil's short sleeps give the
            // real loading threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    public static String panelTitle(Activity activity) {
        return ((TextView) activity.findViewById(R.id.panel_title)).getText().toString();
    }

    static int playIcon(Activity activity) {
        return shadowOf(((ImageButton) activity.findViewById(R.id.panel_play)).getDrawable()).getCreatedFromResId();
    }

    static int bars(Activity activity, int listId, int position) {
        return row(activity, listId, position).findViewById(R.id.equalizer_view).getVisibility();
    }

    @Test
    public void tapInTrendingPlaysTheSongShowsItPausesWhereItIsAndMovesOnAtItsEnd() {
        MainActivity activity = startHome();
        // Position 1 rather than 0, so the played row's bars can be told apart from its
        // neighbour's on both sides.
        tap(activity, R.id.rv_home_songs, 1);
        // 400 ms of looper time pass, so the position read after pausing must be at least 400.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        // The tap made the home list the play queue, so queue index 1 is the tapped song.
        Song song = AppState.playQueue.get(1);
        assertEquals(song.getTitle(), panelTitle(activity));
        assertEquals(android.R.drawable.ic_media_pause, playIcon(activity));
        assertEquals(View.VISIBLE, bars(activity, R.id.rv_home_songs, 1));
        assertEquals(View.GONE, bars(activity, R.id.rv_home_songs, 0));
        // Playing the song records it as the most recent, first in getRecentSongs.
        assertEquals(song.getId(), new DownloadTracker(activity).getRecentSongs(true, "10").get(0).getId());

        press(activity, R.id.panel_play);
        // idleUntil with a condition that is always true idles the main looper once and returns at
        // once.
        Phone.idleUntil(() -> true);
        assertFalse(PlayerService.isPlaying());
        assertEquals(android.R.drawable.ic_media_play, playIcon(activity));
        assertEquals(View.GONE, bars(activity, R.id.rv_home_songs, 1));
        long pausedAt = PlayerService.player.getCurrentPosition();
        assertTrue(pausedAt >= 400);

        press(activity, R.id.panel_play);
        assertTrue(Phone.idleUntil(PlayerService::isPlaying));
        // Resuming continues from the paused position instead of starting the song over.
        assertTrue(PlayerService.player.getCurrentPosition() >= pausedAt);
        // With the clock running the song plays to its end, and the queue moves on to index 2 by
        // itself.
        assertTrue(clockRunsUntil(() -> AppState.currentIndex == 2 && PlayerService.isPlaying()));
        assertEquals(AppState.playQueue.get(2).getTitle(), panelTitle(activity));
        assertEquals(View.VISIBLE, bars(activity, R.id.rv_home_songs, 2));
    }

    @Test
    public void nextAndPreviousWrapAtTheEndsAndOnlyATapInAnotherListReplacesTheQueue() {
        MainActivity activity = startHome();
        tap(activity, R.id.rv_home_songs, 0);
        // A copy, so later taps that replace or change AppState.playQueue cannot alter what is
        // compared.
        ArrayList<Song> trending = new ArrayList<>(AppState.playQueue);
        int last = trending.size() - 1;

        // Previous at index 0 wraps to the queue's last song.
        press(activity, R.id.panel_previous);
        assertTrue(Phone.idleUntil(() -> AppState.currentIndex == last && PlayerService.isPlaying()));
        assertEquals(trending.get(last).getTitle(), panelTitle(activity));
        // Next at the last song wraps back to index 0.
        press(activity, R.id.panel_next);
        assertTrue(Phone.idleUntil(() -> AppState.currentIndex == 0 && PlayerService.isPlaying()));
        assertEquals(trending.get(0).getTitle(), panelTitle(activity));

        // A tap in the same list keeps the queue as it was and only moves currentIndex.
        tap(activity, R.id.rv_home_songs, 2);
        assertEquals(trending, AppState.playQueue);
        assertEquals(2, AppState.currentIndex);

        activity.openScreen(1); // Latest, from the drawer
        assertTrue(Phone.idleUntil(() -> rows(activity, R.id.rv_latest) > 3));
        // A tap in a different list replaces the queue with that list's songs, so index 3 now
        // names the tapped Latest row.
        tap(activity, R.id.rv_latest, 3);
        assertEquals(3, AppState.currentIndex);
        assertFalse(AppState.playQueue.equals(trending));
        // The row's own title must equal both the queue entry at index 3 and the panel title.
        String title = ((TextView) row(activity, R.id.rv_latest, 3).findViewById(R.id.tv_songlist_name)).getText().toString();
        assertEquals(title, AppState.playQueue.get(3).getTitle());
        assertEquals(title, panelTitle(activity));
        assertEquals(View.VISIBLE, bars(activity, R.id.rv_latest, 3));
    }
}
