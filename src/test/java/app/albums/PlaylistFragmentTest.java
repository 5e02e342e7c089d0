/*
 * Drives the "My playlists" screen of `MainActivity` from start to finish. It creates playlists
 * through the add dialog, opens one, filters them with the toolbar search and deletes them through
 * each row's popup menu. `open` and `search` act on the activity's drawer and toolbar. `typeName`
 * fills and confirms the add dialog and returns it, so the caller can check whether it closed.
 * `shown` reads the playlist grid, and the test finally checks the stored playlists through
 * `DownloadTracker`.
 */
package app.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import fenvazo.tamilaudiopro.Activity.MainActivity;
import fenvazo.tamilaudiopro.Activity.SongByCatActivity;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class PlaylistFragmentTest {

    @Before
    public void boot() {
        Phone.boot();
    }

    /** Starts the app and opens a drawer entry. */
    static Activity open(String drawerEntry) {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.findText(activity.findViewById(R.id.nav_list), drawerEntry).performClick();
        // The condition is always true, so this call only lets the drawer click settle, and its
        // result is not checked.
        Phone.idleUntil(() -> true);
        return activity;
    }

    /** Types into the toolbar's search. */
    static void search(Activity activity, String text) {
        // The search item is looked up in the toolbar's menu, so the menu must already hold it,
        // which is the case once `open` has built the activity.
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar_main)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        search.setIconified(false);
        // Passing false means nothing is submitted, so the filtering being tested has to follow
        // the query text as it changes.
        search.setQuery(text, false);
        Phone.idleUntil(() -> true);
    }

    private static Dialog typeName(Activity activity, String name) {
        activity.findViewById(R.id.button_add_myplaylist).performClick();
        // The dialog is taken as the latest one shown, so the add button must have just opened it
        // for the fields below to belong to this add.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText(name);
        dialog.findViewById(R.id.button_addplay_add).performClick();
        Phone.idleUntil(() -> true);
        return dialog;
    }

    private static int shown(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.rv_myplaylist);
        // A hidden grid counts as zero even if its adapter still holds items, so the empty state
        // reads as no playlists.
        return grid.getVisibility() == View.VISIBLE ? grid.getAdapter().getItemCount() : 0;
    }

    @Test
    public void createOpenFilterAndDeletePlaylists() {
        Activity activity = open("My playlists");
        View root = activity.getWindow().getDecorView();
        assertNotNull(Phone.findText(root, "No playlists found"));

        // A name made only of spaces keeps the dialog open and adds nothing, as the count of 0 on
        // the next line confirms.
        assertTrue(typeName(activity, "   ").isShowing());
        assertEquals(0, shown(activity));
        // A real name closes the dialog, and after "Gym" the grid holds both playlists.
        assertFalse(typeName(activity, "Road trip").isShowing());
        typeName(activity, "Gym");
        assertEquals(2, shown(activity));
        assertNull(Phone.findText(root, "No playlists found"));
        RecyclerView grid = activity.findViewById(R.id.rv_myplaylist);
        assertNotNull(((android.widget.ImageView) grid.getChildAt(0).findViewById(R.id.iv_myplaylist1)).getDrawable());

        // Row 0 is "Road trip", the first one created, so rows follow creation order and the tap
        // sends that name as the "name" extra.
        grid.getChildAt(0).findViewById(R.id.rl_myplaylist).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongByCatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Road trip", opened.getStringExtra("name"));

        // "GY" matches "Gym" in any case and hides "Road trip", so the popup below deletes "Gym".
        search(activity, "GY");
        assertEquals(1, shown(activity));
        assertNull(Phone.findText(root, "Road trip"));
        Phone.choosePopupItem(grid.getChildAt(0).findViewById(R.id.iv_more_myplaylist), R.id.popup_option_playlist);
        // Clearing the query brings back what is left: one row, and no "Gym".
        search(activity, "");
        assertEquals(1, shown(activity));
        assertNull(Phone.findText(root, "Gym"));
        Phone.choosePopupItem(grid.getChildAt(0).findViewById(R.id.iv_more_myplaylist), R.id.popup_option_playlist);
        assertNotNull(Phone.findText(root, "No playlists found"));
        // After both deletes the store itself is empty, not just the grid.
        assertEquals(0, new fenvazo.tamilaudiopro.Utils.DownloadTracker(activity).getPlaylists(true).size());
    }
}
