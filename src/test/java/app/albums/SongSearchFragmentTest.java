/*
 * Exercises the song search screen, which `start` opens from the drawer before every test and
 * keeps as `activity` and `screen`. `search` types a word into the screen's field and presses its
 * search button, while `results`, `titles` and `shownError` read back what the screen shows.
 * `assertPlays` is public and static and uses only shared app state, so other tests call it too.
 * The tests cover matches, playing a result, a search with no match, and a server failure followed
 * by a retry.
 */
package app.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.security.AppState;
import fenvazo.tamilaudiopro.Activity.MainActivity;
import fenvazo.tamilaudiopro.Activity.PlayerService;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class SongSearchFragmentTest {

    private Activity activity;
    private View screen;

    @Before
    public void start() {
        Phone.boot();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.idleUntil(() -> true);
        Phone.findText(activity.findViewById(R.id.nav_list), activity.getString(R.string.search)).performClick();
        // Every helper below finds its views in this front view, so it must be read after the
        // drawer click.
        screen = Phone.front(activity);
    }

    private void search(String word) {
        ((EditText) screen.findViewById(R.id.search_view)).setText(word);
        screen.findViewById(R.id.search).performClick();
    }

    private RecyclerView results() {
        return screen.findViewById(R.id.rv_latest);
    }

    private String shownError() {
        View message = screen.findViewById(R.id.tv_empty_msg);
        // This returns null when the message view is absent or not on screen, so a hidden message
        // counts as no error.
        return message == null || !message.isShown() ? null : ((TextView) message).getText().toString();
    }

    private List<String> titles() {
        return LatestFragmentTest.titles(results());
    }

    /** The last service start asked the player to play this song. */
    public static void assertPlays(String title) {
        Intent play = null;
        // Each call removes one recorded service start, so the loop drains them all and keeps the
        // last; at least one start must exist, or `play` stays null.
        for (Intent next; (next = shadowOf(Phone.app()).getNextStartedService()) != null; ) {
            play = next;
        }
        assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
        // The last start must both target `PlayerService` and carry the play action, and the
        // queue's current entry must be the expected song.
        assertEquals("action.ACTION_PLAY", play.getAction());
        assertEquals(title, AppState.playQueue.get(AppState.currentIndex).getTitle());
    }

    @Test
    public void aWordListsItsSongsATapPlaysOneAndNoMatchShowsNoData() {
        search("Gagan Tu");
        assertTrue(Phone.idleUntil(() -> results().isShown() && titles().equals(Arrays.asList("Gagan Tu Mix"))));
        results().getChildAt(0).findViewById(R.id.ll_songlist).performClick();
        assertPlays("Gagan Tu Mix");

        search("gagan");
        assertTrue(Phone.idleUntil(() -> titles().size() > 1));
        // The lower-case "gagan" returns six songs in this order.
        assertEquals(Arrays.asList("Gagan Baje Remix", "Gagan Gaa Version", "Gagan Tu Mix", "Gagan Mera Version",
                "Gagan Pal Dub", "Gagan Sang Remix"), titles());
        // a new search's results make the play queue again
        results().getChildAt(3).findViewById(R.id.ll_songlist).performClick();
        // Row 3 of the second search is "Gagan Mera Version", which plays only if the queue was
        // rebuilt from the new results.
        assertPlays("Gagan Mera Version");

        search("nothing like this");
        assertTrue(Phone.idleUntil(() -> activity.getString(R.string.err_no_songs_found).equals(shownError())));
        // When nothing matches, the error text shows and the result list is hidden.
        assertTrue(!results().isShown());
    }

    @Test
    public void serverFailureShowsItsLayoutAndRetryRepeatsTheSearch() {
        // The backend URL is saved because the local server takes its place, and it is put back
        // before the retry.
        String backend = AppState.speedApiUrl;
        HttpServer own = Phone.ownServer(request -> "<html>maintenance</html>");
        try {
            search("Rasta");
            assertTrue(Phone.idleUntil(() -> activity.getString(R.string.err_server).equals(shownError())));
        } finally {
            // The server is stopped in `finally`, so a failed wait does not leave it running.
            own.stop(0);
        }
        AppState.speedApiUrl = backend;
        // Retry repeats the last word, "Rasta", against the restored backend, which returns seven
        // songs.
        screen.findViewById(R.id.btn_empty_try).performClick();
        assertTrue(Phone.idleUntil(() -> results().isShown() && titles().size() == 7));
        assertTrue(titles().contains("Rasta Pal Dub"));
    }
}
