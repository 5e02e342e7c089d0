package app.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.security.AppState;
import fenvazo.tamilaudiopro.Activity.MainActivity;
import fenvazo.tamilaudiopro.Activity.PlayerService;
import fenvazo.tamilaudiopro.Utils.DownloadTracker;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class RecentSongsFragmentTest {

    private final String pageLimit = AppState.pageLimit;

    @Before
    public void boot() {
        Phone.boot();
    }

    @After
    public void restore() {
        AppState.pageLimit = pageLimit;
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_songlist_name)).getText().toString();
    }

    /** A finger tap on a row (Home's rows take taps through an item touch listener). */
    private static void tap(RecyclerView list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Phone.idleUntil(() -> true);
    }

    private static void assertPlays(String title) {
        Intent play = shadowOf(Phone.app()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
        assertEquals(title, AppState.liveStreams.get(AppState.currentIndex).getTitle());
    }

    @Test
    public void recentNewestFirstUpToThePageLimitOnHomeAndItsScreen() {
        DownloadTracker tracker = new DownloadTracker(Phone.app());
        String[] played = {"One", "Two", "Three", "Four"};
        for (int i = 0; i < played.length; i++) {
            tracker.addRecent(FavouritesFragmentTest.song("20" + i, played[i]), true);
        }
        tracker.addRecent(FavouritesFragmentTest.song("201", "Two"), true);
        AppState.pageLimit = "3";

        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = activity.findViewById(R.id.recyclerView_home_recent);
        assertTrue(Phone.idleUntil(() -> home.getAdapter() != null && home.getChildCount() == 3));
        assertNotNull(Phone.findText(home.getChildAt(0), "Two"));
        assertNotNull(Phone.findText(home.getChildAt(1), "Four"));
        assertNotNull(Phone.findText(home.getChildAt(2), "Three"));
        tap(home, home.getChildAt(1));
        assertPlays("Four");

        activity.findViewById(R.id.favorite).performClick();
        assertTrue(Phone.idleUntil(() -> activity.findViewById(R.id.rv_recent) != null
                && ((RecyclerView) activity.findViewById(R.id.rv_recent)).getAdapter() != null));
        RecyclerView recent = activity.findViewById(R.id.rv_recent);
        assertEquals(3, recent.getChildCount() - 1);
        assertEquals("Two", title(recent, 0));
        assertEquals("Four", title(recent, 1));
        assertEquals("Three", title(recent, 2));
        recent.getChildAt(2).findViewById(R.id.ll_songlist).performClick();
        assertPlays("Three");
    }
}
