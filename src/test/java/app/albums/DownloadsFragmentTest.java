/*
 * Downloads songs through the download service and checks the downloads screen: listing, covers,
 * filtering, and playing a downloaded file through the player service. Services are started with
 * Phone.runLivingService after each request and ended after every test. DownloadTracker is polled
 * to learn when a file is done. Storage permissions are granted in setup, before any activity
 * reads or writes the files.
 */
package app.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.odia.djremix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.helper.ActivityHelper;
import app.model.Song;
import app.security.AppState;
import fenvazo.tamilaudiopro.Activity.DownloadService;
import fenvazo.tamilaudiopro.Activity.MainActivity;
import fenvazo.tamilaudiopro.Activity.PlayerService;
import fenvazo.tamilaudiopro.Utils.DownloadTracker;
import phone.Phone;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadsFragmentTest {

    /**
     * The backend booted for each test; its base URL builds the song and cover URLs.
     */
    private BackendServer server;

    @Before
    public void boot() {
        server = Phone.boot();
        shadowOf(Phone.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Animations off, as on a test phone: the playing row's equalizer would otherwise run the clock on.
    }

    @After
    public void end() {
        // Both services are ended so neither is left running into the next test.
        Phone.endLivingService(DownloadService.class);
        Phone.endLivingService(PlayerService.class);
    }

    /**
     * Only id and title vary; the audio and cover URLs follow from the id, with the same picture
     * in both image fields.
     */
    private Song song(String id, String title) {
        return new Song(id, "Dance", "3", server.baseUrl() + "audio/" + id + ".mp3", server.baseUrl() + "img/s" + id + ".png",
                server.baseUrl() + "img/s" + id + ".png", title, "03:00", "", "4.0", "10", "5");
    }

    private static void openDownloads(Activity activity) {
        Phone.findText(activity.findViewById(R.id.nav_list), activity.getString(R.string.downloaded)).performClick();
        // Waits until the screen exists and its progress bar is gone, that is, until its load has
        // finished.
        assertTrue(Phone.idleUntil(() -> activity.findViewById(R.id.pb_song_by_cat) != null
                && activity.findViewById(R.id.pb_song_by_cat).getVisibility() == View.GONE));
    }

    @Test
    public void listsTheDownloadedSongsFiltersThemAndPlaysTheTappedOne() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityHelper helper = new ActivityHelper(activity);
        DownloadTracker tracker = new DownloadTracker(activity);
        // The file of song 3 is named "3", that of song 13 "13".
        helper.downloadSong(song("3", "First Song"));
        // The queued download only runs once the service is started.
        Phone.runLivingService(DownloadService.class);
        assertTrue(Phone.idleUntil(() -> tracker.isDownloaded("3")));
        // played from the list of one download: the list read again after the next one makes the queue again
        openDownloads(activity);
        ((RecyclerView) activity.findViewById(R.id.rv_song_by_cat)).getChildAt(0).findViewById(R.id.ll_songlist).performClick();
        SongSearchFragmentTest.assertPlays("First Song");
        helper.downloadSong(song("13", "Second Tune"));
        Phone.runLivingService(DownloadService.class);
        assertTrue(Phone.idleUntil(() -> tracker.isDownloaded("13")));

        openDownloads(activity);
        RecyclerView list = activity.findViewById(R.id.rv_song_by_cat);
        assertNotNull(Phone.findText(list, "First Song"));
        assertNotNull(Phone.findText(list, "Second Tune"));
        // The covers saved with the downloads show.
        assertTrue(Phone.showsLoadedImage(list.getChildAt(0).findViewById(R.id.iv_songlist)));
        assertTrue(Phone.showsLoadedImage(list.getChildAt(1).findViewById(R.id.iv_songlist)));

        // The search item is expanded and its view opened before the query is set, as a user
        // would.
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar_main)).getMenu().findItem(R.id.menu_search);
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();
        searchView.setIconified(false);
        searchView.setQuery("tune", false);
        Phone.idleUntil(() -> true);
        assertNull(Phone.findText(list, "First Song"));

        // Row 0 is now Second Tune, the only match for tune.
        list.getChildAt(0).findViewById(R.id.ll_songlist).performClick();
        // Starting the service makes it act on the play request sent by the tap.
        Phone.runLivingService(PlayerService.class);
        assertTrue(Phone.idleUntil(() -> PlayerService.isPlaying()));
        Song playing = AppState.playQueue.get(AppState.currentIndex);
        assertEquals("Second Tune", playing.getTitle());
        // Read through EncryptedFileDataSource from the encrypted file: a wrong decryption fails the player.
        assertTrue(playing.getPath().endsWith("/temp/13"));
        // STATE_READY shows the player could read data from the file.
        assertEquals(Player.STATE_READY, PlayerService.player.getPlaybackState());
    }

    @Test
    public void withNothingDownloadedTheNoDataLayoutShows() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openDownloads(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.rv_song_by_cat).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_empty).getVisibility());
        assertNotNull(Phone.findText(activity.findViewById(R.id.fl_empty), activity.getString(R.string.err_no_songs_found)));
    }
}
