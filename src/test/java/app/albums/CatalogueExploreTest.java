package app.albums;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.security.AppState;
import fenvazo.tamilaudiopro.Activity.MainActivity;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class CatalogueExploreTest {
    Activity activity;

    @Before
    public void boot() {
        Phone.boot();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.idleUntil(() -> true);
    }

    void drawer(int pos) {
        LinearLayout items = activity.findViewById(R.id.nav_list);
        items.getChildAt(pos).performClick();
        Phone.idleUntil(() -> true);
    }

    static void tap(RecyclerView list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Phone.idleUntil(() -> true);
    }

    SearchView search() {
        Phone.idleUntil(() -> true);
        return (SearchView) ((android.widget.Toolbar) activity.findViewById(R.id.toolbar_main)).getMenu()
                .findItem(R.id.menu_search).getActionView();
    }

    int count(int id) {
        RecyclerView l = activity.findViewById(id);
        return l == null || l.getAdapter() == null ? -1 : l.getAdapter().getItemCount();
    }

    @Test
    public void songSearch() {
        drawer(10);
        EditText input = activity.findViewById(R.id.search_view);
        input.setText("Gagan");
        activity.findViewById(R.id.search).performClick();
        Phone.idleUntil(() -> count(R.id.rv_latest) > 0);
        System.out.println("SEARCH count " + count(R.id.rv_latest) + " " + Phone.visibleTexts(activity));
        RecyclerView l = activity.findViewById(R.id.rv_latest);
        l.getChildAt(1).findViewById(R.id.ll_songlist).performClick();
        Intent i = shadowOf(Phone.app()).getNextStartedService();
        System.out.println("PLAY " + i + " " + AppState.liveStreams.get(AppState.currentIndex).getTitle());
        input.setText("zzzz");
        activity.findViewById(R.id.search).performClick();
        Phone.idleUntil(() -> activity.findViewById(R.id.btn_empty_try) != null && activity.findViewById(R.id.btn_empty_try).isShown());
        System.out.println("NODATA " + Phone.visibleTexts(activity));
    }

    @Test
    public void latest() {
        drawer(1);
        Phone.idleUntil(() -> count(R.id.rv_latest) > 0);
        RecyclerView l = activity.findViewById(R.id.rv_latest);
        System.out.println("LATEST " + count(R.id.rv_latest) + " h=" + l.getHeight() + " children " + l.getChildCount());
        for (int k = 0; k < 6; k++) {
            l.scrollBy(0, 100000);
            Phone.idleUntil(() -> false == true || true);
            try { Thread.sleep(300);} catch (Exception e) {}
            Phone.idleUntil(() -> true);
            System.out.println("LATEST after scroll " + count(R.id.rv_latest));
        }
        SearchView sv = search();
        sv.setIconified(false);
        sv.setQuery("Gagan", false);
        Phone.idleUntil(() -> true);
        System.out.println("LATEST filtered " + count(R.id.rv_latest));
        sv.setQuery("", false);
        Phone.idleUntil(() -> true);
        System.out.println("LATEST restored " + count(R.id.rv_latest));
        View fab = activity.findViewById(R.id.fab);
        System.out.println("FAB " + fab.getVisibility());
    }

    @Test
    public void albums() {
        drawer(2);
        Phone.idleUntil(() -> count(R.id.rv_albums) > 0);
        RecyclerView l = activity.findViewById(R.id.rv_albums);
        System.out.println("ALBUMS " + count(R.id.rv_albums) + " h=" + l.getHeight());
        for (int k = 0; k < 4; k++) {
            l.scrollBy(0, 100000);
            try { Thread.sleep(300);} catch (Exception e) {}
            Phone.idleUntil(() -> true);
            System.out.println("ALBUMS after scroll " + count(R.id.rv_albums));
        }
        View fab = activity.findViewById(R.id.fab);
        System.out.println("FAB " + fab.getVisibility());
        fab.performClick();
        Phone.idleUntil(() -> true);
        System.out.println("FAB after " + fab.getVisibility());
        tap(l, l.getChildAt(0));
        System.out.println("OPEN " + shadowOf(activity).getNextStartedActivity());
        SearchView sv = search();
        sv.setIconified(false);
        sv.setQuery("Lotus", true);
        Phone.idleUntil(() -> true);
        Phone.idleUntil(() -> false);
        System.out.println("ALBUMSEARCH " + Phone.visibleTexts(activity));
    }

    @Test
    public void artists() {
        drawer(3);
        Phone.idleUntil(() -> count(R.id.rv_cat) > 0);
        RecyclerView l = activity.findViewById(R.id.rv_cat);
        System.out.println("ARTISTS " + count(R.id.rv_cat));
        tap(l, l.getChildAt(1));
        Phone.idleUntil(() -> count(R.id.rv_albums) > 0);
        System.out.println("BYARTIST " + Phone.visibleTexts(activity));
        activity.findViewById(R.id.ll_artist_all_songs).performClick();
        System.out.println("OPEN " + shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        Phone.idleUntil(() -> true);
        SearchView sv = search();
        sv.setIconified(false);
        sv.setQuery("DJ", true);
        Phone.idleUntil(() -> false);
        System.out.println("ARTISTSEARCH " + Phone.visibleTexts(activity));
    }

    @Test
    public void categories() {
        drawer(4);
        Phone.idleUntil(() -> count(R.id.rv_cat) > 0);
        System.out.println("CATS " + count(R.id.rv_cat));
        SearchView sv = search();
        sv.setIconified(false);
        sv.setQuery("Folk", false);
        Phone.idleUntil(() -> count(R.id.rv_cat) < 6);
        System.out.println("CATS filtered " + count(R.id.rv_cat));
        RecyclerView l = activity.findViewById(R.id.rv_cat);
        tap(l, l.getChildAt(0));
        Phone.idleUntil(() -> count(R.id.rv_albums) > 0);
        System.out.println("CATALBUMS " + Phone.visibleTexts(activity));
    }

    @Test
    public void playlists() {
        drawer(5);
        Phone.idleUntil(() -> count(R.id.rv_albums) > 0);
        System.out.println("PLAYLISTS " + count(R.id.rv_albums));
        SearchView sv = search();
        sv.setIconified(false);
        sv.setQuery("Late", false);
        Phone.idleUntil(() -> count(R.id.rv_albums) < 6);
        System.out.println("PL filtered " + count(R.id.rv_albums));
        RecyclerView l = activity.findViewById(R.id.rv_albums);
        tap(l, l.getChildAt(0));
        Intent i = shadowOf(activity).getNextStartedActivity();
        System.out.println("OPEN " + i + " " + (i == null ? "" : i.getExtras()));
    }
}
