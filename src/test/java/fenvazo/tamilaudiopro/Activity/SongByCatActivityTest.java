/*
 * Opens SongByCatActivity from Home's banner and from a category. It checks the titles each one
 * lists, that a tap plays from that list with a queue of the list's size, and that the empty
 * screen's retry loads again after a server error. For the error, Phone.ownServer points
 * AppState.speedApiUrl at a local server that answers with non-JSON text. The test restores the
 * backend URL before pressing retry, so the second load reaches the usual backend.
 */
package fenvazo.tamilaudiopro.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.albums.LatestFragmentTest;
import app.albums.SongSearchFragmentTest;
import app.security.AppState;
import fenvazo.tamilaudiopro.Utils.AlbumOpener;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class SongByCatActivityTest {

    private MainActivity main;

    @Before
    public void start() {
        Phone.boot();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Phone.idleUntil(() -> Phone.findText(main.getWindow().getDecorView(), "Weekend Party") != null));
    }

    private static List<String> titles(SongByCatActivity screen) {
        RecyclerView list = screen.findViewById(R.id.rv_song_by_cat);
        // A hidden list, as while the empty view shows, counts as no titles instead of yielding
        // whatever rows it last held.
        return list.isShown() ? LatestFragmentTest.titles(list) : new ArrayList<>();
    }

    private static SongByCatActivity show(Intent intent) {
        // The started intent must target SongByCatActivity; the activity is then built from that
        // same intent, so its extras are the caller's.
        assertEquals(SongByCatActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get();
    }

    private static void tapPlays(SongByCatActivity screen, int row, String title, int queue) {
        ((RecyclerView) screen.findViewById(R.id.rv_song_by_cat)).getChildAt(row).findViewById(R.id.ll_songlist).performClick();
        // assertPlays checks the playing title, and the queue size shows the whole list became the
        // queue.
        SongSearchFragmentTest.assertPlays(title);
        assertEquals(queue, AppState.playQueue.size());
    }

    @Test
    public void theBannerAndACategoryListTheirSongsATapPlaysThatListAndRetryLoadsAgain() {
        View banner = Phone.findText(main.getWindow().getDecorView(), "Weekend Party");
        // The found text is a child of the banner, so the loop walks up the parents to the first
        // view holding a click listener.
        while (!banner.hasOnClickListeners()) {
            banner = (View) banner.getParent();
        }
        banner.performClick();
        // Robolectric records the intent the banner's click started, and show builds the activity
        // from it.
        SongByCatActivity bannerSongs = show(shadowOf(main).getNextStartedActivity());
        List<String> six = Arrays.asList("Tara Pal Version", "Gagan Baje Remix", "Gagan Gaa Version", "Jhoom Tu Dub",
                "Sapna Aaja Version", "Rang Aaja Beat");
        assertTrue(Phone.idleUntil(() -> titles(bannerSongs).equals(six)));
        // Row 4 of the six is Sapna Aaja Version, and the queue holds all six banner songs.
        tapPlays(bannerSongs, 4, "Sapna Aaja Version", 6);

        // Kept so it can be put back after ownServer has redirected the app.
        String backend = AppState.speedApiUrl;
        HttpServer own = Phone.ownServer(request -> "not json");
        SongByCatActivity folk;
        try {
            AlbumOpener.open(main, main.getString(R.string.category), "3", "Folk", "");
            folk = show(shadowOf(main).getNextStartedActivity());
            // The non-JSON answer must end in the err_server message inside the fl_empty view.
            assertTrue(Phone.idleUntil(() -> Phone.findText(folk.findViewById(R.id.fl_empty), main.getString(R.string.err_server)) != null));
        } finally {
            // Stopped in finally, so a failed wait still frees the port.
            own.stop(0);
        }
        AppState.speedApiUrl = backend;
        folk.findViewById(R.id.btn_empty_try).performClick();
        // Retry against the restored backend must load the Folk category's 14 songs, Gagan Gaa
        // Version first.
        assertTrue(Phone.idleUntil(() -> titles(folk).size() == 14));
        assertEquals("Gagan Gaa Version", titles(folk).get(0));
        tapPlays(folk, 0, "Gagan Gaa Version", 14);
    }
}
