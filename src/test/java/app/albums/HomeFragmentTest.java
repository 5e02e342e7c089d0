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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fenvazo.tamilaudiopro.Activity.MainActivity;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Before
    public void boot() {
        Phone.boot();
    }

    private static int items(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void startShowsEveryHomeSectionFromTheServer() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.idleUntil(() -> true);
        View retry = activity.findViewById(R.id.btn_empty_try);
        assertNotNull(retry);
        assertNotNull(Phone.findText(activity.getWindow().getDecorView(), activity.getString(R.string.err_internet_not_conn)));

        retry.performClick();
        assertEquals(0, items(activity, R.id.rv_home_songs));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        retry.performClick();
        assertTrue(Phone.idleUntil(() -> items(activity, R.id.rv_home_songs) > 0));
        assertEquals(View.GONE, activity.findViewById(R.id.fl_empty).getVisibility());
    }
}
