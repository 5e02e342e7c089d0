/*
 * Opens the Playlist drawer entry and checks that six playlists show in a fixed order. Toolbar
 * search then narrows them without regard to case, and an empty query restores them all. A tap on
 * the one remaining row starts `SongByCatActivity`, which is then built from that same intent. The
 * test checks its song list, its toolbar title and that a tapped song plays with the whole list as
 * the queue.
 */
package app.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.security.AppState;
import fenvazo.tamilaudiopro.Activity.MainActivity;
import fenvazo.tamilaudiopro.Activity.SongByCatActivity;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class PlaylistSearchFragmentTest {

    @Before
    public void start() {
        Phone.boot();
    }

    @Test
    public void playlistsFilterAsYouTypeAndATapListsItsSongsThatPlay() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This lets the activity's startup work run before the drawer is used; the condition is
        // always true, so nothing is checked.
        Phone.idleUntil(() -> true);
        Phone.findText(activity.findViewById(R.id.nav_list), activity.getString(R.string.playlist)).performClick();
        RecyclerView grid = Phone.front(activity).findViewById(R.id.rv_albums);
        List<String> all = Arrays.asList("Morning Drive", "Workout Mix", "Wedding Hits", "Late Night", "Temple Bells", "Road Trip");
        // The names must equal the whole list, order included, before the wait succeeds.
        assertTrue(Phone.idleUntil(() -> LatestFragmentTest.texts(grid, R.id.tv_album_name).equals(all)));

        SearchView search = Phone.toolbarSearch(activity);
        search.setQuery("NIGHT", false);
        // "NIGHT" in capitals still finds "Late Night", and the lower-case query later on gives
        // the same single row.
        assertTrue(Phone.idleUntil(() -> LatestFragmentTest.texts(grid, R.id.tv_album_name).equals(Arrays.asList("Late Night"))));
        search.setQuery("", false);
        assertTrue(Phone.idleUntil(() -> LatestFragmentTest.texts(grid, R.id.tv_album_name).equals(all)));
        search.setQuery("night", false);
        assertTrue(Phone.idleUntil(() -> LatestFragmentTest.texts(grid, R.id.tv_album_name).size() == 1));

        Phone.tap(grid, grid.getChildAt(0));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongByCatActivity.class.getName(), open.getComponent().getClassName());
        // The screen is built from the captured intent, so it gets exactly the extras the tap
        // sent.
        SongByCatActivity songs = Robolectric.buildActivity(SongByCatActivity.class, open).setup().get();
        RecyclerView list = songs.findViewById(R.id.rv_song_by_cat);
        assertTrue(Phone.idleUntil(() -> LatestFragmentTest.titles(list).equals(Arrays.asList(
                "Jhoom Tu Dub", "Raat Gaa Version", "Chal Tu Mix", "Gagan Tu Mix", "Chanda Dhun Mix"))));
        assertEquals("Late Night", ((android.widget.Toolbar) songs.findViewById(R.id.toolbar_song_by_cat)).getTitle());
        // Row 3 is the fourth title, "Gagan Tu Mix".
        list.getChildAt(3).findViewById(R.id.ll_songlist).performClick();
        SongSearchFragmentTest.assertPlays("Gagan Tu Mix");
        // The queue holds all five songs of the playlist, not only the tapped one.
        assertEquals(5, AppState.playQueue.size());
    }
}
