/*
 * Adds favourites through DownloadTracker and checks them on the favourites screen, reached from
 * the home button and from the drawer. It also checks filtering by search and queueing for
 * playback. The empty case is checked first, before any favourite exists.
 */
package app.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model.Song;
import app.security.AppState;
import fenvazo.tamilaudiopro.Activity.MainActivity;
import fenvazo.tamilaudiopro.Activity.PlayerService;
import fenvazo.tamilaudiopro.Utils.DownloadTracker;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class FavouritesFragmentTest {

    @Before
    public void boot() {
        Phone.boot();
    }

    /**
     * Static so other tests can build favourites too; both image fields are null.
     */
    static Song song(String id, String title) {
        return new Song(id, "Remix", "1", "http://127.0.0.1:9/audio/" + id + ".mp3", null, null, title, "03:10",
                "DJ", "4", "120", "7");
    }

    @Test
    public void favouritesFromHomeAndDrawerFilterAndPlay() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen's most button opens the favourites list, which is empty so far.
        activity.findViewById(R.id.most).performClick();
        Phone.idleUntil(() -> true);
        RecyclerView list = activity.findViewById(R.id.rv_song_by_cat);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_empty).getVisibility());

        DownloadTracker tracker = new DownloadTracker(activity);
        tracker.addFavourite(song("101", "Morning Raga"));
        tracker.addFavourite(song("102", "Night Drive"));
        // Opened again after adding, so the list is read with both favourites.
        Phone.findText(activity.findViewById(R.id.nav_list), "Favourites").performClick();
        Phone.idleUntil(() -> true);
        RecyclerView favourites = activity.findViewById(R.id.rv_song_by_cat);
        View root = activity.getWindow().getDecorView();
        assertNotNull(Phone.findText(favourites, "Morning Raga"));
        assertNotNull(Phone.findText(favourites, "Night Drive"));

        PlaylistFragmentTest.search(activity, "drive");
        assertNull(Phone.findText(root, "Morning Raga"));
        // The search left one row, Night Drive, at index 0.
        favourites.getChildAt(0).findViewById(R.id.ll_songlist).performClick();
        Intent play = shadowOf(Phone.app()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
        assertEquals("action.ACTION_PLAY", play.getAction());
        // The queue holds both favourites though the filter shows one, and the current index
        // points at the tapped song.
        assertEquals(2, AppState.playQueue.size());
        assertEquals("Night Drive", AppState.playQueue.get(AppState.currentIndex).getTitle());
    }
}
