/*
 * Covers OfflineMusicActivity, the on-device library reached from MainActivity's drawer: its
 * songs, artists, albums and playlist tabs, their search filters, the storage permission request,
 * offline playlists and the sliding player panel. Each follow-on screen is opened as the app opens
 * it. The test reads the intent the current activity started, checks its target class and builds
 * that activity from it, so SongByCatActivity, Add2OfflinePlaylistActivity and SelectSongsActivity
 * get the extras they would get in the app. The tests rely on the device showing five songs, two
 * artists and three albums. Lists are counted through their adapters, with a loading footer
 * subtracted where the list has one.
 */
package fenvazo.tamilaudiopro.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.security.AppState;
import fenvazo.tamilaudiopro.Utils.DownloadTracker;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class OfflineMusicActivityTest {

    @Before
    public void boot() {
        // Storage is not granted here because the permission test must start without it; the other
        // tests grant it themselves.
        Phone.boot();
    }

    /** The phone's process ends with the test: a player left sounding would outlive the cleared play queue. */
    @After
    public void endPlayer() {
        if (PlayerService.getInstance() != null) {
            PlayerService.getInstance().onDestroy();
        }
    }

    /**
     * Call this before openLibrary in any test that expects the tabs to fill.
     */
    private static void grantStorage() {
        shadowOf(Phone.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The music library as the drawer of the started app opens it. */
    private static ActivityController<OfflineMusicActivity> openLibrary() {
        // Starts MainActivity, clicks the music library drawer entry and builds
        // OfflineMusicActivity from the intent that click started. setup() brings it to resumed,
        // and the controller is returned so tests can pause and resume it.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.findText(main.findViewById(R.id.nav_list), main.getString(R.string.music_library)).performClick();
        return Robolectric.buildActivity(OfflineMusicActivity.class, next(main, OfflineMusicActivity.class)).setup();
    }

    private static Intent next(Activity from, Class<?> expected) {
        // Fails when no activity was started or when the intent targets another class; otherwise
        // the intent is returned so that activity can be built.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static View find(Activity activity, String text) {
        // Searches the whole window, so text shown anywhere on the screen counts.
        return Phone.findText(activity.getWindow().getDecorView(), text);
    }

    /** Opens the tab with this label. */
    private static void tab(OfflineMusicActivity activity, int label) {
        // The label is a string resource id, matched only among the views in the tabs strip.
        Phone.findText(activity.findViewById(R.id.tabs), activity.getString(label)).performClick();
        Phone.idleUntil(() -> true);
    }

    private static void type(Activity activity, int toolbarId, String query) {
        Toolbar toolbar = activity.findViewById(toolbarId);
        // The search field is the action view of menu_search in the given toolbar. Expanding it
        // and setting the query without submitting leaves the filtering to the query-change path.
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        search.setIconified(false);
        search.setQuery(query, false);
        Phone.idleUntil(() -> true);
    }

    /** The row of the list that shows text. */
    private static View row(RecyclerView list, String text) {
        // Only rows laid out as children are searched, so a row scrolled off or not yet bound is
        // not found and the helper throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Phone.findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** A finger tap on the list row showing text (lists that take taps through an item touch listener). */
    private static void tapRow(RecyclerView list, String text) {
        Phone.tap(list, row(list, text));
    }

    private static int count(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // A list with no adapter yet counts as zero, so a list still loading reads as empty
        // instead of failing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Rows of a list whose adapter ends with a loading footer (songs, artists, albums). */
    private static int rows(Activity activity, int listId) {
        // Five songs plus the footer give an adapter count of 6 and therefore 5 rows; an empty
        // adapter gives max(0, -1) = 0.
        return Math.max(0, count(activity, listId) - 1);
    }

    /** Names a new playlist in the playlists tab's dialog; true when the dialog took it (and closed). */
    private static boolean addPlaylist(OfflineMusicActivity activity, String name) {
        activity.findViewById(R.id.button_add_myplaylist).performClick();
        // The dialog opened by the add button is taken as the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText(name);
        dialog.findViewById(R.id.button_addplay_add).performClick();
        // Whether the name was accepted is judged by the dialog having closed itself. It is
        // dismissed afterwards anyway, so a dialog left open by a rejected name does not carry
        // into the next call.
        boolean taken = !dialog.isShowing();
        dialog.dismiss();
        Phone.idleUntil(() -> true);
        return taken;
    }

    @Test
    public void songsTabShowsTheDeviceSongsFiltersAndPlaysTheTappedOne() {
        grantStorage();
        // Car is stored before the library opens, so the add-song dialog has one known entry to
        // show first.
        new DownloadTracker(Phone.app()).addPlaylist("Car", false);
        OfflineMusicActivity activity = openLibrary().get();
        // Five device songs plus the footer, found by their titles.
        assertTrue(Phone.idleUntil(() -> rows(activity, R.id.rv_all_songs) == 5));
        RecyclerView songs = activity.findViewById(R.id.rv_all_songs);
        assertNotNull(Phone.findText(songs, "Neon Street"));
        // A row shows its album's art, and its menu adds to the device playlists.
        assertTrue(Phone.showsLoadedImage(row(songs, "Neon Street").findViewById(R.id.iv_songlist)));
        // Choosing popup_add_song from the row's option menu must open a list dialog whose first
        // entry is Car.
        Phone.choosePopupItem(row(songs, "Neon Street").findViewById(R.id.iv_songlist_option), R.id.popup_add_song);
        assertEquals("Car", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));

        // The filter night keeps only Night Drive, so one row remains and Neon Street is gone.
        type(activity, R.id.toolbar_offline, "night");
        assertEquals(1, rows(activity, R.id.rv_all_songs));
        assertNull(Phone.findText(songs, "Neon Street"));

        row(songs, "Night Drive").findViewById(R.id.ll_songlist).performClick();
        // The tap starts PlayerService, which is run here. Night Drive must then be at the current
        // index of AppState.playQueue, be playing, and appear as the player panel title.
        Phone.runStartedServices(PlayerService.class);
        assertEquals("Night Drive", AppState.playQueue.get(AppState.currentIndex).getTitle());
        assertTrue(Phone.idleUntil(() -> PlayerService.isPlaying()));
        TextView panelTitle = activity.findViewById(R.id.panel_title);
        assertTrue(Phone.idleUntil(() -> "Night Drive".contentEquals(panelTitle.getText())));
    }

    @Test
    public void artistsAndAlbumsTabsFilterAndOpenTheirSongs() {
        grantStorage();
        OfflineMusicActivity activity = openLibrary().get();
        tab(activity, R.string.artist);
        RecyclerView artists = activity.findViewById(R.id.rv_cat);
        // Two artists; the filter dev keeps only Dev Kumar, and tapping him opens
        // SongByCatActivity with his two songs.
        assertTrue(Phone.idleUntil(() -> rows(activity, R.id.rv_cat) == 2));
        type(activity, R.id.toolbar_offline, "dev");
        assertEquals(1, rows(activity, R.id.rv_cat));
        tapRow(artists, "Dev Kumar");
        SongByCatActivity artistSongs = Robolectric.buildActivity(SongByCatActivity.class,
                next(activity, SongByCatActivity.class)).setup().get();
        assertTrue(Phone.idleUntil(() -> rows(artistSongs, R.id.rv_song_by_cat) == 2));
        assertNotNull(find(artistSongs, "Neon Street"));
        assertNotNull(find(artistSongs, "Night Drive"));

        tab(activity, R.string.albums);
        RecyclerView albums = activity.findViewById(R.id.rv_albums);
        // Three albums, with the footer at child index 3.
        assertTrue(Phone.idleUntil(() -> rows(activity, R.id.rv_albums) == 3));
        // Every device album came at once: the footer shows no spinner, also once filtered
        assertEquals(View.GONE, albums.getChildAt(3).findViewById(R.id.progressBar).getVisibility());
        assertTrue(Phone.showsLoadedImage(albums.getChildAt(0).findViewById(R.id.iv_albums)));
        type(activity, R.id.toolbar_offline, "ragas");
        assertEquals(1, rows(activity, R.id.rv_albums));
        // Filtered to one album, the footer moves to child index 1 and must still hide its
        // spinner.
        assertEquals(View.GONE, albums.getChildAt(1).findViewById(R.id.progressBar).getVisibility());
        // Evening Ragas holds only Dusk.
        tapRow(albums, "Evening Ragas");
        SongByCatActivity albumSongs = Robolectric.buildActivity(SongByCatActivity.class,
                next(activity, SongByCatActivity.class)).setup().get();
        assertTrue(Phone.idleUntil(() -> rows(albumSongs, R.id.rv_song_by_cat) == 1));
        assertNotNull(find(albumSongs, "Dusk"));
    }

    @Test
    public void storagePermissionIsAskedAndTheTabsFillOnlyOnAGrant() {
        OfflineMusicActivity activity = openLibrary().get();
        // Storage must be requested with request code 1. The same permissions are then answered
        // with -1 (denied) and later with 0 (granted).
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(1, asked, new int[]{-1});
        Phone.idleUntil(() -> true);
        assertEquals(activity.getString(R.string.err_cannot_use_features), ShadowToast.getTextOfLatestToast());
        // When denied, the app shows err_cannot_use_features and never builds the songs list.
        assertNull(activity.findViewById(R.id.rv_all_songs));

        // The app is granted storage before the granted result is delivered, and the songs tab
        // must then fill with all five songs.
        grantStorage();
        activity.onRequestPermissionsResult(1, asked, new int[]{0});
        assertTrue(Phone.idleUntil(() -> rows(activity, R.id.rv_all_songs) == 5));
    }

    @Test
    public void offlinePlaylistsAreCreatedFilteredOpenedAndDeleted() {
        grantStorage();
        OfflineMusicActivity activity = openLibrary().get();
        tab(activity, R.string.playlist);
        RecyclerView playlists = activity.findViewById(R.id.rv_myplaylist);
        // A name of only spaces is refused: the dialog stays open and no playlist is added.
        // Playlist adapters have no footer, so count is used instead of rows.
        assertFalse(addPlaylist(activity, "  "));
        assertEquals(0, count(activity, R.id.rv_myplaylist));
        assertTrue(addPlaylist(activity, "Road Trip"));
        assertTrue(addPlaylist(activity, "Chill"));
        assertEquals(2, count(activity, R.id.rv_myplaylist));
        assertNotNull(Phone.findText(playlists, "Road Trip"));

        type(activity, R.id.toolbar_offline, "road");
        assertEquals(1, count(activity, R.id.rv_myplaylist));
        // The opened playlist shows its name as the toolbar title and shows err_no_songs_found,
        // since it is new and empty.
        row(playlists, "Road Trip").findViewById(R.id.rl_myplaylist).performClick();
        SongByCatActivity opened = Robolectric.buildActivity(SongByCatActivity.class,
                next(activity, SongByCatActivity.class)).setup().get();
        assertEquals("Road Trip", ((Toolbar) opened.findViewById(R.id.toolbar_song_by_cat)).getTitle());
        assertNotNull(find(opened, opened.getString(R.string.err_no_songs_found)));

        // deleted while the list is filtered, it stays gone when the filter is cleared
        type(activity, R.id.toolbar_offline, "chill");
        row(playlists, "Chill").findViewById(R.id.iv_more_myplaylist).performClick();
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is answered through its shadow's click listener with popup_option_playlist,
        // which is the delete choice here.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.popup_option_playlist));
        assertEquals(0, count(activity, R.id.rv_myplaylist));
        type(activity, R.id.toolbar_offline, "");
        // Clearing the filter must not bring Chill back, and the stored playlists must hold only
        // Road Trip.
        assertEquals(1, count(activity, R.id.rv_myplaylist));
        assertEquals(1, new DownloadTracker(activity).getPlaylists(false).size());
        assertEquals("Road Trip", new DownloadTracker(activity).getPlaylists(false).get(0).getName());
    }

    /** Ticks these songs in the picker that opens from the screen and adds them. */
    private static void pick(Activity from, String... titles) {
        // Builds the picker from the intent the given screen started and requires it to show rows
        // before ticking any.
        SelectSongsActivity picker = Robolectric.buildActivity(SelectSongsActivity.class,
                next(from, SelectSongsActivity.class)).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_select_songs);
        assertTrue(Phone.idleUntil(() -> list.getChildCount() > 0));
        for (String title : titles) {
            row(list, title).findViewById(R.id.ll_select).performClick();
        }
        picker.findViewById(R.id.button_select_songs_add).performClick();
        // Adding must close the picker; the calling playlist screen reads the songs back after it
        // resumes.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void songsAreAddedFromTheLibraryTheRecentSongsAndAnotherPlaylist() {
        grantStorage();
        ActivityController<OfflineMusicActivity> library = openLibrary();
        OfflineMusicActivity activity = library.get();
        // Rain Dance is played, so it is a recently played song
        assertTrue(Phone.idleUntil(() -> rows(activity, R.id.rv_all_songs) == 5));
        // Playing Rain Dance is what puts it among the recent songs offered below.
        row(activity.findViewById(R.id.rv_all_songs), "Rain Dance").findViewById(R.id.ll_songlist).performClick();
        Phone.runStartedServices(PlayerService.class);
        assertTrue(Phone.idleUntil(() -> PlayerService.isPlaying()));

        tab(activity, R.string.playlist);
        addPlaylist(activity, "Road Trip");
        addPlaylist(activity, "Chill");
        RecyclerView playlists = activity.findViewById(R.id.rv_myplaylist);
        row(playlists, "Road Trip").findViewById(R.id.rl_myplaylist).performClick();
        ActivityController<SongByCatActivity> roadTrip = Robolectric.buildActivity(SongByCatActivity.class,
                next(activity, SongByCatActivity.class)).setup();
        // The add button opens Add2OfflinePlaylistActivity, where ll_local opens a picker over
        // library songs and ll_recent opens one over recently played songs.
        roadTrip.get().findViewById(R.id.button_song_by_cat_add).performClick();
        Add2OfflinePlaylistActivity adding = Robolectric.buildActivity(Add2OfflinePlaylistActivity.class,
                next(roadTrip.get(), Add2OfflinePlaylistActivity.class)).setup().get();
        adding.findViewById(R.id.ll_local).performClick();
        pick(adding, "Clouds", "Dusk");
        adding.findViewById(R.id.ll_recent).performClick();
        pick(adding, "Rain Dance");
        // After the playlist screen is paused and resumed it must list Clouds, Dusk and Rain
        // Dance: 3 rows.
        roadTrip.pause().resume();
        assertEquals(3, rows(roadTrip.get(), R.id.rv_song_by_cat));
        for (String title : new String[]{"Clouds", "Dusk", "Rain Dance"}) {
            assertNotNull(title, find(roadTrip.get(), title));
        }

        // back in the library, the playlist's tile shows its songs' album covers
        library.pause().resume();
        View tile = row(playlists, "Road Trip");
        // Both asserted colours must be among the tile's cover images once
        // Phone.idleWithClockUntil has run.
        assertTrue(Phone.idleWithClockUntil(() -> covers(tile).contains(0xff2e7d32) && covers(tile).contains(0xffc62828)));

        // Chill takes all of Road Trip's songs
        row(playlists, "Chill").findViewById(R.id.rl_myplaylist).performClick();
        ActivityController<SongByCatActivity> chill = Robolectric.buildActivity(SongByCatActivity.class,
                next(activity, SongByCatActivity.class)).setup();
        chill.get().findViewById(R.id.button_song_by_cat_add).performClick();
        Add2OfflinePlaylistActivity addingToChill = Robolectric.buildActivity(Add2OfflinePlaylistActivity.class,
                next(chill.get(), Add2OfflinePlaylistActivity.class)).setup().get();
        // Road Trip's row here opens a picker over its three songs, and select all then adds every
        // one to Chill.
        row(addingToChill.findViewById(R.id.rv_add_2_offplay), "Road Trip").findViewById(R.id.rl_myplaylist).performClick();
        SelectSongsActivity picker = Robolectric.buildActivity(SelectSongsActivity.class,
                next(addingToChill, SelectSongsActivity.class)).setup().get();
        assertTrue(Phone.idleUntil(() -> ((RecyclerView) picker.findViewById(R.id.rv_select_songs)).getChildCount() == 3));
        picker.findViewById(R.id.cb_select_all).performClick();
        picker.findViewById(R.id.button_select_songs_add).performClick();
        chill.pause().resume();
        assertEquals(3, rows(chill.get(), R.id.rv_song_by_cat));
    }

    /** The colours the playlist tile's four cover images show. */
    private static List<Integer> covers(View tile) {
        // Samples pixel (1, 1) of each cover that is a BitmapDrawable. Covers showing any other
        // drawable are skipped, so the list can hold fewer than four colours.
        List<Integer> colours = new ArrayList<>();
        for (int id : new int[]{R.id.iv_myplaylist1, R.id.iv_myplaylist2, R.id.iv_myplaylist3, R.id.iv_myplaylist4}) {
            Drawable cover = ((ImageView) tile.findViewById(id)).getDrawable();
            if (cover instanceof BitmapDrawable) {
                colours.add(((BitmapDrawable) cover).getBitmap().getPixel(1, 1));
            }
        }
        return colours;
    }

    @Test
    public void backCollapsesTheExpandedPlayerBeforeLeaving() {
        grantStorage();
        OfflineMusicActivity activity = openLibrary().get();
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        // Clicking the panel header expands the player at once.
        activity.findViewById(R.id.panel_header).performClick();
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        // The first back only collapses the expanded panel and keeps the activity open; only a
        // second back, with the panel collapsed, finishes it.
        activity.onBackPressed();
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
