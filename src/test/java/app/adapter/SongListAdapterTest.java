/*
 * Exercises the option menu on song rows in the running app under Robolectric, with Phone.boot
 * before each test. Tests open Latest from the navigation list, add songs to playlists through
 * DownloadTracker and the chooser dialog, and build a playlist's SongByCatActivity from the intent
 * that the playlists screen starts. They cover removal, rows shifted by a removal acting on their
 * own song, queueing with its EventBus refresh, the share chooser, and the YouTube entry.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import app.model.Album;
import app.model.Song;
import app.security.AppState;
import fenvazo.tamilaudiopro.Activity.MainActivity;
import fenvazo.tamilaudiopro.Activity.PlayerService;
import fenvazo.tamilaudiopro.Activity.SongByCatActivity;
import fenvazo.tamilaudiopro.Utils.DownloadTracker;
import fenvazo.tamilaudiopro.Utils.EventBusHolder;
import phone.Phone;

/** The song row menu, on the Latest list (SongListAdapter) and a stored playlist (SongAdapter). */
@RunWith(RobolectricTestRunner.class)
public class SongListAdapterTest {

    @Before
    public void boot() {
        Phone.boot();
    }

    private static Activity openLatest() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.findText(activity.findViewById(R.id.nav_list), "Latest").performClick();
        // Waits for more than three bound rows, because the tests use rows 0 to 2.
        assertTrue(Phone.idleUntil(() -> list(activity, R.id.rv_latest).getChildCount() > 3));
        return activity;
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_songlist_name)).getText().toString();
    }

    private static View option(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.iv_songlist_option);
    }

    /** Opens a row of the user's playlists screen: its songs in a SongAdapter. */
    private static Activity openPlaylist(Activity activity, int row) {
        Phone.findText(activity.findViewById(R.id.nav_list), "My playlists").performClick();
        Phone.idleUntil(() -> true);
        list(activity, R.id.rv_myplaylist).getChildAt(row).findViewById(R.id.rl_myplaylist).performClick();
        // Robolectric only records the started intent, so the test builds SongByCatActivity from
        // it.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(SongByCatActivity.class, opened).setup().get();
    }

    @Test
    public void addToPlaylistThenRemoveFromItsSongList() {
        Activity activity = openLatest();
        DownloadTracker tracker = new DownloadTracker(activity);
        tracker.addPlaylist("Road trip", true);
        tracker.addPlaylist("Gym", true);
        RecyclerView latest = list(activity, R.id.rv_latest);
        String song = title(latest, 2);

        Phone.choosePopupItem(option(latest, 2), R.id.popup_add_song);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser lists playlists in the order they were created, so index 1 is "Gym".
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        assertEquals("Gym", chooser.getListView().getAdapter().getItem(1));
        shadowOf(chooser).clickOnItem(1);

        // Row 1 of the playlists screen should be Gym, where the song was added.
        Activity playlist = openPlaylist(activity, 1);
        RecyclerView songs = list(playlist, R.id.rv_song_by_cat);
        assertEquals(song, title(songs, 0));

        // On a playlist the same menu id is titled Remove; choosing it empties the list and shows
        // the empty placeholder.
        PopupMenu menu = Phone.choosePopupItem(option(songs, 0), R.id.popup_add_song);
        assertEquals("Remove", menu.getMenu().findItem(R.id.popup_add_song).getTitle().toString());
        assertNull(Phone.findText(songs, song));
        assertEquals(View.VISIBLE, playlist.findViewById(R.id.fl_empty).getVisibility());
        // The removal is also checked in storage, on the second playlist.
        assertEquals(0, tracker.getPlaylistSongs(tracker.getPlaylists(true).get(1).getId(), true).size());
    }

    @Test
    public void afterARemovalTheRowsBelowDownloadTheirOwnSongAndTheRemovedRowTakesNoTap() {
        Activity activity = openLatest();
        // Storage permissions are granted before the download tap below.
        shadowOf(Phone.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new DownloadTracker(activity).addPlaylist("Road trip", true);
        for (int row = 0; row < 3; row++) {
            Phone.choosePopupItem(option(list(activity, R.id.rv_latest), row), R.id.popup_add_song);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        }
        RecyclerView songs = list(openPlaylist(activity, 0), R.id.rv_song_by_cat);
        View removed = songs.getChildAt(0);
        // Removing row 0 moves the others up; the menu is kept to check later that no new menu
        // opens.
        PopupMenu menu = Phone.choosePopupItem(option(songs, 0), R.id.popup_add_song);

        // The new row 0 must download the song it now shows; the service intent carries that song
        // as the Serializable "item" extra.
        songs.getChildAt(0).findViewById(R.id.imageView_download).performClick();
        Intent download = shadowOf(Phone.app()).getNextStartedService();
        assertEquals(title(songs, 0), ((Song) download.getSerializableExtra("item")).getTitle());

        // a tap as the removed row leaves (its position is gone) opens and plays nothing
        removed.findViewById(R.id.ll_songlist).performClick();
        // Because the latest popup is still the earlier one, the removed row's option button
        // opened no menu.
        removed.findViewById(R.id.iv_songlist_option).performClick();
        assertSame(menu, ShadowPopupMenu.getLatestPopupMenu());
        // No service started after the download, so the removed row's tap played nothing.
        assertNull(shadowOf(Phone.app()).getNextStartedService());
    }

    /** Counts the now-playing refreshes the song lists subscribe to. */
    public static class Refreshes {
        /**
         * EventBus calls onRefresh once for each Album posted while this object is registered.
         */
        int count;

        @Subscribe
        public void onRefresh(Album album) {
            count++;
        }
    }

    @Test
    public void queueShareAndYoutubeEntries() {
        Activity activity = openLatest();
        RecyclerView latest = list(activity, R.id.rv_latest);
        latest.getChildAt(0).findViewById(R.id.ll_songlist).performClick();
        Phone.runStartedServices(PlayerService.class);
        assertTrue(PlayerService.isRunning());
        int queued = AppState.playQueue.size();
        // The test relies on the tap on row 0 putting the list's songs in the queue, so entry 2
        // matches Latest row 2.
        Song third = AppState.playQueue.get(2);
        Refreshes refreshes = new Refreshes();
        // Registered only around the queue step, so the share and YouTube steps are not counted.
        EventBusHolder.getEventBus().register(refreshes);

        Phone.choosePopupItem(option(latest, 2), R.id.popup_add_queue);
        // Add to queue appends row 2's song at the end and posts at least one Album refresh.
        assertEquals(queued + 1, AppState.playQueue.size());
        assertEquals(third.getId(), AppState.playQueue.get(queued).getId());
        assertTrue(refreshes.count > 0);
        EventBusHolder.getEventBus().unregister(refreshes);

        Phone.choosePopupItem(option(latest, 2), R.id.popup_share);
        // Sharing starts a chooser that wraps an ACTION_SEND whose text holds the song's title and
        // URL.
        Intent chooser = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(third.getTitle()));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(third.getUrl()));

        // While the YouTube package is not installed, the entry is hidden.
        option(latest, 2).performClick();
        assertFalse(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.popup_youtube).isVisible());
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        // Once the package is registered with the shadow PackageManager, the entry starts a search
        // aimed at that package with the title as its query.
        shadowOf(Phone.app().getPackageManager()).installPackage(youtube);
        Phone.choosePopupItem(option(latest, 2), R.id.popup_youtube);
        Intent search = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("com.google.android.youtube", search.getPackage());
        assertEquals(third.getTitle(), search.getStringExtra("query"));
    }
}
