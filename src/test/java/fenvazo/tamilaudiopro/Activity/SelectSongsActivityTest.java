/*
 * Tests the song picker that adds device songs to a playlist: ticking rows by the row or by its
 * box, the select-all box, the Add button's label and what Add writes through DownloadTracker.
 * openPicker creates a fresh empty playlist before each test, opens SelectSongsActivity with its
 * id and the songs source, and waits for five rows. The row and ticked helpers read only the
 * list's laid-out children, so every count is out of those five.
 */
package fenvazo.tamilaudiopro.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fenvazo.tamilaudiopro.Utils.DownloadTracker;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class SelectSongsActivityTest {

    private DownloadTracker tracker;
    private String playlistId;
    private SelectSongsActivity picker;
    private RecyclerView list;

    /** The song picker over the device's songs for a new, empty offline playlist. */
    @Before
    public void openPicker() {
        Phone.boot();
        tracker = new DownloadTracker(Phone.app());
        // addPlaylist returns a list whose first item is taken as the new playlist; false is the
        // same flag getPlaylistSongs is later called with, so the checks read this playlist.
        playlistId = tracker.addPlaylist("Mix", false).get(0).getId();
        // The picker reads the playlist id under pid and the source name under source, given as
        // the string resource songs.
        Intent intent = new Intent(Phone.app(), SelectSongsActivity.class)
                .putExtra("pid", playlistId).putExtra("source", Phone.app().getString(R.string.songs));
        picker = Robolectric.buildActivity(SelectSongsActivity.class, intent).setup().get();
        list = picker.findViewById(R.id.rv_select_songs);
        // Five laid-out rows is the total that the select-all checks below count ticks against.
        assertTrue(Phone.idleUntil(() -> list.getChildCount() == 5));
    }

    private View row(String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // findText searches the row's whole subtree, so the title may sit in any nested text
            // view.
            if (Phone.findText(list.getChildAt(i), title) != null) {
                return list.getChildAt(i);
            }
        }
        // A missing title fails the test at once instead of returning null to the caller.
        throw new AssertionError("no row " + title);
    }

    private int ticked() {
        int ticked = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((CheckBox) list.getChildAt(i).findViewById(R.id.cb_select)).isChecked()) {
                ticked++;
            }
        }
        return ticked;
    }

    private String addLabel() {
        return ((Button) picker.findViewById(R.id.button_select_songs_add)).getText().toString();
    }

    @Test
    public void aSongTickedTwiceIsNotSelectedAndNothingIsAdded() {
        row("Clouds").findViewById(R.id.ll_select).performClick();
        // One tick switches the label to the counted form add_selected_songs, here with 1.
        assertEquals(picker.getString(R.string.add_selected_songs, 1), addLabel());
        // A second tap on the same row unticks it.
        row("Clouds").findViewById(R.id.ll_select).performClick();
        // by the row, then by its box
        row("Dusk").findViewById(R.id.ll_select).performClick();
        row("Dusk").findViewById(R.id.cb_select).performClick();
        // Both songs were toggled twice, so no box stays ticked and the label goes back to plain
        // add_songs.
        assertEquals(0, ticked());
        assertEquals(picker.getString(R.string.add_songs), addLabel());

        picker.findViewById(R.id.button_select_songs_add).performClick();
        // With nothing ticked, Add only shows err_select_songs: the picker stays open and the
        // playlist stays empty.
        assertEquals(picker.getString(R.string.err_select_songs), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        assertEquals(0, tracker.getPlaylistSongs(playlistId, false).size());
    }

    @Test
    public void selectAllTicksEverySongAndAgainNone() {
        // Clouds is ticked first, so select-all starts from a partly ticked list and must still
        // tick all five.
        row("Clouds").findViewById(R.id.ll_select).performClick();
        View all = picker.findViewById(R.id.cb_select_all);
        all.performClick();
        Phone.idleUntil(() -> true);
        assertEquals(5, ticked());
        assertEquals(picker.getString(R.string.add_selected_songs, 5), addLabel());

        // A second press clears every tick, including the one made by hand.
        all.performClick();
        Phone.idleUntil(() -> true);
        assertEquals(0, ticked());
        assertEquals(picker.getString(R.string.add_songs), addLabel());

        // A third press ticks all five again; Add then writes them to the playlist and finishes
        // the picker.
        all.performClick();
        picker.findViewById(R.id.button_select_songs_add).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(5, tracker.getPlaylistSongs(playlistId, false).size());
    }
}
