/*
 * Runs the real MainActivity under Robolectric after Phone.boot, opens the albums screen from the
 * navigation list, and checks the spinner in the grid's last child while pages load.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fenvazo.tamilaudiopro.Activity.MainActivity;
import phone.Phone;

/** The album grid's loading footer. */
@RunWith(RobolectricTestRunner.class)
public class AlbumAdapter3Test {

    private static int spinner(RecyclerView grid) {
        // The last attached child is taken as the footer row that holds the progress bar.
        return grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.progressBar).getVisibility();
    }

    @Test
    public void theFooterSpinsWhileMoreAlbumsMayComeAndStopsAfterTheLastPage() {
        Phone.boot();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.findText(activity.findViewById(R.id.nav_list), activity.getString(R.string.albums)).performClick();
        RecyclerView grid = Phone.front(activity).findViewById(R.id.rv_albums);
        assertTrue(Phone.idleUntil(() -> grid.getChildCount() == 31));
        assertEquals(View.VISIBLE, spinner(grid));
        // Scrolling by 1 << 20 pixels goes far past the end so that the next load is triggered.
        grid.scrollBy(0, 1 << 20);
        assertTrue(Phone.idleUntil(() -> grid.getChildCount() == 41));
        grid.scrollBy(0, 1 << 20);
        // After one more scroll past the end, the footer's spinner must become GONE.
        assertTrue(Phone.idleUntil(() -> spinner(grid) == View.GONE));
    }
}
