/*
 * Exercises the album screens of the main activity against a test backend: paging the album grid,
 * searching, tapping an album, and how each screen handles errors. Each test opens a screen from
 * its drawer entry and reads the rows back with LatestFragmentTest.texts. It waits on
 * Phone.idleUntil for each asynchronous load. Some tests script answers page by page through
 * Phone.ownServer and stop that server in a finally block. AppState.pageLimit is static, so each
 * test's changes to it are undone after the test.
 */
package app.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.security.AppState;
import fenvazo.tamilaudiopro.Activity.MainActivity;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class AlbumsFragmentTest {

    /**
     * Read when JUnit builds the instance, before the test changes it; restore() writes it back so
     * later tests page with the usual limit.
     */
    private final String pageLimit = AppState.pageLimit;
    private Activity activity;
    private String backend;

    @Before
    public void start() {
        // Kept so handlers that build their own answers can point image URLs at the backend.
        backend = Phone.boot().baseUrl();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.idleUntil(() -> true);
    }

    @After
    public void restore() {
        AppState.pageLimit = pageLimit;
    }

    /**
     * Clicks the drawer entry whose text is the given string resource and returns the view
     * Phone.front reports, the screen just opened.
     */
    private View open(int title) {
        Phone.findText(activity.findViewById(R.id.nav_list), activity.getString(title)).performClick();
        return Phone.front(activity);
    }

    /**
     * Reads the album names of the rows the grid holds as child views; a row without
     * tv_album_name, such as a footer, adds nothing.
     */
    private static List<String> names(View screen) {
        return LatestFragmentTest.texts(screen.findViewById(R.id.rv_albums), R.id.tv_album_name);
    }

    /**
     * 1 << 20 is 1048576 pixels, far past the end of any list here, so the grid lands on its last
     * row and loading at the end fires.
     */
    private static void scrollToEnd(View screen) {
        screen.findViewById(R.id.rv_albums).scrollBy(0, 1 << 20);
    }

    @Test
    public void albumsPageToTheEndTheSearchPagesItsMatchesAndATapOpensTheSongs() {
        // With 16 per page the first load shows 16 and a second page brings 32. The third stops at
        // 40, so that last page holds 8.
        AppState.pageLimit = "16";
        View screen = open(R.string.albums);
        assertTrue(Phone.idleUntil(() -> names(screen).size() == 16));
        assertEquals("Temple Dreams", names(screen).get(0));
        scrollToEnd(screen);
        assertTrue(Phone.idleUntil(() -> names(screen).size() == 32));
        // The button is visible once the list has been scrolled; a click hides it.
        View fab = screen.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        scrollToEnd(screen);
        assertTrue(Phone.idleUntil(() -> names(screen).size() == 40));
        fab.performClick();
        assertEquals(View.GONE, fab.getVisibility());

        RecyclerView grid = screen.findViewById(R.id.rv_albums);
        // Row 1 is the second album; its started activity carries that album's name and id, with
        // the albums title as type.
        Phone.tap(grid, grid.getChildAt(1));
        Intent songs = shadowOf(activity).getNextStartedActivity();
        assertEquals("Desert Nights", songs.getStringExtra("name"));
        assertEquals("2", songs.getStringExtra("id"));
        assertEquals(activity.getString(R.string.albums), songs.getStringExtra("type"));

        // Set before the search so results page 3 at a time: the first page gives 3 matches and
        // the next adds the remaining 2.
        AppState.pageLimit = "3";
        Phone.toolbarSearch(activity).setQuery("lotus", true);
        View found = Phone.front(activity);
        assertTrue(Phone.idleUntil(() -> names(found).size() == 3));
        assertEquals(activity.getString(R.string.search_albums), activity.getActionBar().getTitle());
        scrollToEnd(found);
        assertTrue(Phone.idleUntil(() -> names(found).size() == 5));
        for (String name : names(found)) {
            assertTrue(name, name.startsWith("Lotus"));
        }
        // a new search starts over at page 1
        Phone.toolbarSearch(activity).setQuery("golden", true);
        // Exactly three names is one page of 3, with none of the lotus rows left, so the old
        // results were replaced, not added to.
        assertTrue(Phone.idleUntil(() -> names(found).equals(Arrays.asList("Golden Drums", "Golden Hearts", "Golden Beats"))));
    }

    /**
     * Scripts the backend: first a non-JSON error page, then three items on pages 1 and 2, and an
     * empty item list from page 3 on.
     */
    @Test
    public void aPageAdvancesOnlyOnANonEmptyAnswerAndAnEmptyPageEndsPaging() {
        // Page numbers of every album_list request in order; synchronized because the handler and
        // the test both touch it.
        List<Integer> asked = Collections.synchronizedList(new ArrayList<>());
        // A one-element array so the lambda sees the test flip it; while true, every answer is the
        // HTML error page.
        boolean[] fail = {true};
        HttpServer own = Phone.ownServer(request -> {
            int page = request.optInt("page");
            if (request.optString("method_name").equals("album_list")) {
                asked.add(page);
            }
            if (fail[0]) {
                return "<html>502 Bad Gateway</html>";
            }
            StringBuilder items = new StringBuilder();
            // The page < 3 test in the loop condition leaves page 3 and above empty. Ids are page
            // * 10 + i, so page 2 gives ids 20 to 22 named P2-0 to P2-2.
            for (int i = 0; page < 3 && i < 3; i++) {
                items.append(items.length() > 0 ? "," : "").append("{\"id\":\"").append(page * 10 + i)
                        .append("\",\"name\":\"P").append(page).append('-').append(i).append("\",\"image\":\"")
                        .append(backend).append("img/a.png\",\"thumb\":\"\",\"artist\":\"\"}");
            }
            return "{\"status\":\"1\",\"message\":\"ok\",\"info\":\"\",\"items\":[" + items + "]}";
        });
        try {
            View screen = open(R.string.albums);
            // The failed first load must show the server error and its retry button.
            assertTrue(Phone.idleUntil(() -> Phone.findText(screen, activity.getString(R.string.err_server)) != null));
            fail[0] = false;
            // Retry asks for page 1 again, which is why asked begins 1, 1: a failed answer did not
            // move the page on.
            screen.findViewById(R.id.btn_empty_try).performClick();
            assertTrue(Phone.idleUntil(() -> names(screen).size() >= 3));
            scrollToEnd(screen);
            assertTrue(Phone.idleUntil(() -> names(screen).size() == 6));
            scrollToEnd(screen);
            // The third scroll asks for page 3, which comes back empty.
            assertTrue(Phone.idleUntil(() -> asked.size() == 4));
            // One more scroll after the empty page, then a 300 ms wait to give any further request
            // time to arrive.
            scrollToEnd(screen);
            long now = System.currentTimeMillis();
            Phone.idleUntil(() -> System.currentTimeMillis() > now + 300);
            assertEquals(Arrays.asList("P1-0", "P1-1", "P1-2", "P2-0", "P2-1", "P2-2"), names(screen));
            // No page 4 was asked for, so the empty page ended paging, and the six names show it
            // added nothing.
            assertEquals(Arrays.asList(1, 1, 2, 3), asked);
        } finally {
            own.stop(0);
        }
    }

    /**
     * The handler holds back the answer to page 2 of "old" for up to 10 seconds until the gate
     * opens, so that page is still coming when "new" is searched.
     */
    @Test
    public void aNewAlbumOrArtistSearchDropsThePageStillComingForTheLastOneAndPagesOn() {
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        // An array so each pass can put in a fresh latch; await with 0 seconds returns at once for
        // every other request.
        CountDownLatch[] gate = {null};
        HttpServer own = Phone.ownServer(request -> {
            String word = request.optString("search_text");
            int page = request.optInt("page");
            asked.add(word + page);
            StringBuilder items = new StringBuilder();
            // Page 1 always has three items, and later pages have items only for "old", so page 2
            // of "new" is empty. Names read like "old 2-1", with id page * 10 + i.
            for (int i = 1; i <= 3 && (page == 1 || word.equals("old")); i++) {
                items.append(i > 1 ? "," : "").append(String.format(
                        "{\"id\":\"%d\",\"name\":\"%s %d-%d\",\"image\":\"%simg/a.png\"}", page * 10 + i, word, page, i, backend));
            }
            try {
                gate[0].await(word.equals("old") && page == 2 ? 10 : 0, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return "{\"status\":\"1\",\"message\":\"ok\",\"items\":[" + items + "]}";
        });
        try {
            // Each row holds a screen's drawer title, list id and row text id, so the albums and
            // artist screens run the same steps.
            int[][] screens = {{R.string.albums, R.id.rv_albums, R.id.tv_album_name}, {R.string.artist, R.id.rv_cat, R.id.tv_cat}};
            for (int[] screen : screens) {
                // A new latch for each pass, since the previous one was counted down.
                gate[0] = new CountDownLatch(1);
                open(screen[0]);
                Phone.toolbarSearch(activity).setQuery("old", true);
                RecyclerView list = Phone.front(activity).findViewById(screen[1]);
                assertTrue(Phone.idleUntil(() -> LatestFragmentTest.texts(list, screen[2]).size() == 3));
                list.scrollBy(0, 1 << 20);
                assertTrue(Phone.idleUntil(() -> asked.contains("old2")));
                // The new search starts while old page 2 is held back; counting down only
                // afterwards makes that answer arrive late.
                Phone.toolbarSearch(activity).setQuery("new", true);
                gate[0].countDown();
                assertTrue(Phone.idleUntil(() -> asked.contains("new1")));
                // Only the first page of "new" shows, so the late "old" page was dropped, not
                // appended.
                assertTrue(Phone.idleUntil(() -> LatestFragmentTest.texts(list, screen[2]).equals(
                        Arrays.asList("new 1-1", "new 1-2", "new 1-3"))));
                list.scrollBy(0, 1 << 20);
                assertTrue(Phone.idleUntil(() -> asked.contains("new2")));
                // "new" has ended on an empty page; the next search still pages
                asked.clear();
                Phone.toolbarSearch(activity).setQuery("old", true);
                // After "new" ended on an empty page, "old" still gets page 1 and then page 2 on
                // scrolling: 3 rows, then 6.
                assertTrue(Phone.idleUntil(() -> LatestFragmentTest.texts(list, screen[2]).size() == 3));
                list.scrollBy(0, 1 << 20);
                assertTrue(Phone.idleUntil(() -> LatestFragmentTest.texts(list, screen[2]).size() == 6));
                // Cleared so the next screen's checks for old2, new1 and new2 cannot match entries
                // from this pass.
                asked.clear();
            }
        } finally {
            own.stop(0);
        }
    }

    /**
     * Each of five screens first gets a plain-text answer, which shows the server error. Retry
     * then gets an answer with message -1, whose info text must appear in an alert dialog. Last,
     * with no active network, each screen opens onto the internet error.
     */
    @Test
    public void eachScreenShowsServerErrorRetriesToTheUnauthorisedDialogAndOfflineTheInternetError() {
        int[] screens = {R.string.latest, R.string.albums, R.string.artist, R.string.category, R.string.playlist};
        // One answer for all requests, swapped by the test between steps.
        String[] answer = {""};
        HttpServer own = Phone.ownServer(request -> answer[0]);
        try {
            Dialog last = null;
            for (int title : screens) {
                answer[0] = "Service Unavailable";
                View screen = open(title);
                assertTrue(activity.getString(title), Phone.idleUntil(() ->
                        Phone.findText(screen, activity.getString(R.string.err_server)) != null));
                answer[0] = "{\"status\":\"1\",\"message\":\"-1\",\"info\":\"No valid salt\"}";
                screen.findViewById(R.id.btn_empty_try).performClick();
                // getLatestAlertDialog still returns the dialog dismissed on the last screen, so
                // the wait is for a different one.
                Dialog previous = last;
                assertTrue(activity.getString(title), Phone.idleUntil(() ->
                        ShadowAlertDialog.getLatestAlertDialog() != previous));
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                assertTrue(dialog.isShowing());
                assertEquals("No valid salt", shadowOf(dialog).getMessage().toString());
                dialog.dismiss();
                last = dialog;
            }
        } finally {
            own.stop(0);
        }
        ConnectivityManager connectivity = (ConnectivityManager)
                Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The server has already stopped; with no active network each screen must show the
        // internet error straight after open, with no wait in between.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (int title : screens) {
            assertNotNull(activity.getString(title),
                    Phone.findText(open(title), activity.getString(R.string.err_internet_not_conn)));
        }
    }
}
