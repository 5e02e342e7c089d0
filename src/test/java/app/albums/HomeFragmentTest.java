/*
 * Checks the home screen against the test backend: every section loads, and an offline start shows
 * the internet error that a retry clears once online. It also checks that the trending row marks
 * the playing song. The offline test keeps the real NetworkInfo so it can switch connectivity off
 * and back on.
 */
package app.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fenvazo.tamilaudiopro.Activity.MainActivity;
import fenvazo.tamilaudiopro.Activity.PlayerService;
import fenvazo.tamilaudiopro.Activity.PlayerServiceTest;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private String backend;

    @Before
    public void boot() {
        backend = Phone.boot().baseUrl();
    }

    /**
     * Uses the adapter's item count, not the laid-out rows, and gives 0 while no adapter is set
     * yet.
     */
    private static int items(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void startShowsEveryHomeSectionFromTheServer() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the album2 section is waited on; the other sections are then read without waiting.
        assertTrue(Phone.idleUntil(() -> items(activity, R.id.recyclerView_home_album2) > 0));
        View root = activity.getWindow().getDecorView();
        assertNotNull(Phone.findText(root, "Weekend Party"));
        assertTrue(items(activity, R.id.rv_home_songs) >= 10);
        assertTrue(items(activity, R.id.recyclerView_home_today) > 0);
        assertTrue(items(activity, R.id.recyclerView_home_album_new) > 0);
        assertTrue(items(activity, R.id.recyclerView_home_artist) > 0);
        assertTrue(items(activity, R.id.recyclerView_home_album) > 0);
        assertEquals("Home", activity.getActionBar().getTitle());
    }

    @Test
    public void offlineShowsTheInternetErrorAndRetryLoadsHomeOnceOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved before it is cleared so later steps can go back online.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.idleUntil(() -> true);
        View retry = activity.findViewById(R.id.btn_empty_try);
        assertNotNull(retry);
        assertNotNull(Phone.findText(activity.getWindow().getDecorView(), activity.getString(R.string.err_internet_not_conn)));

        // A retry while still offline loads nothing.
        retry.performClick();
        assertEquals(0, items(activity, R.id.rv_home_songs));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        retry.performClick();
        assertTrue(Phone.idleUntil(() -> items(activity, R.id.rv_home_songs) > 0));
        assertEquals(View.GONE, activity.findViewById(R.id.fl_empty).getVisibility());

        // Home opened again offline, the first load's sections kept: retry once online loads them again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Phone.findText(activity.findViewById(R.id.nav_list), activity.getString(R.string.home)).performClick();
        assertTrue(Phone.idleUntil(() -> activity.findViewById(R.id.btn_empty_try) != null));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.findViewById(R.id.btn_empty_try).performClick();
        assertTrue(Phone.idleUntil(() -> items(activity, R.id.rv_home_songs) > 0));
    }

    @Test
    public void withoutLatestSongsTheTrendingRowStillMarksThePlayingSong() {
        // %<s reuses the previous argument, so one number fills a song's id, title, audio URL and
        // both image URLs; 2 gives Song 2 at audio/2.mp3.
        String song = "{\"id\":\"%s\",\"title\":\"Song %<s\",\"url\":\"" + backend + "audio/%<s.mp3\",\"image\":\""
                + backend + "img/s%<s.png\",\"thumb\":\"" + backend + "img/s%<s.png\"}";
        // Every request gets empty items plus only the home trending list, so no latest songs come
        // back.
        HttpServer own = Phone.ownServer(request -> "{\"status\":\"1\",\"message\":\"ok\",\"items\":[],\"home\":{\"trending_songs\":["
                + String.format(song, 1) + "," + String.format(song, 2) + "," + String.format(song, 3) + "]}}");
        try {
            MainActivity activity = PlayerServiceTest.startHome();
            // Taps the second trending song, whose row must then show the equalizer.
            PlayerServiceTest.tap(activity, R.id.rv_home_songs, 1);
            View row = ((RecyclerView) activity.findViewById(R.id.rv_home_songs)).getChildAt(1);
            assertEquals(View.VISIBLE, row.findViewById(R.id.equalizer_view).getVisibility());
        } finally {
            // The server stops and the player service ends even when an assertion fails.
            own.stop(0);
            Phone.endLivingService(PlayerService.class);
        }
    }
}
