/*
 * Checks the artist and category screens against the test backend. It covers an artist's albums
 * and all-songs list, the artist search answered by the server, and category filtering as the user
 * types. Each test starts from the drawer, reads rows with LatestFragmentTest.texts and waits on
 * Phone.idleUntil for loads. Taps go through Phone.tap on a chosen child row, and opened
 * activities are read from the shadow's next started intent.
 */
package app.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import fenvazo.tamilaudiopro.Activity.MainActivity;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class CategoriesFragmentTest {

    private Activity activity;

    @Before
    public void start() {
        Phone.boot();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.idleUntil(() -> true);
    }

    /**
     * Takes the list id because the artist grid and an artist's album grid use different ids.
     */
    private static RecyclerView grid(View screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void artistsOpenTheirAlbumsAndAllSongsAndTheSearchFindsArtists() {
        Phone.findText(activity.findViewById(R.id.nav_list), activity.getString(R.string.artist)).performClick();
        View screen = Phone.front(activity);
        // Eight artists come back; texts counts only rows with tv_cat, so the load-more row at
        // index 8 is not in that count.
        assertTrue(Phone.idleUntil(() -> LatestFragmentTest.texts(grid(screen, R.id.rv_cat), R.id.tv_cat).size() == 8));
        assertEquals("DJ Meera", LatestFragmentTest.texts(grid(screen, R.id.rv_cat), R.id.tv_cat).get(1));
        // the load-more row after the last artist opens nothing
        Phone.tap(grid(screen, R.id.rv_cat), grid(screen, R.id.rv_cat).getChildAt(8));
        // The title still reads as the artist list's, so the tap opened no new screen.
        assertEquals(activity.getString(R.string.artist), activity.getActionBar().getTitle());
        // Row 1 is DJ Meera, as checked just above.
        Phone.tap(grid(screen, R.id.rv_cat), grid(screen, R.id.rv_cat).getChildAt(1));

        View artist = Phone.front(activity);
        assertEquals("DJ Meera", ((TextView) artist.findViewById(R.id.tv_artist)).getText().toString());
        assertTrue(Phone.idleUntil(() -> LatestFragmentTest.texts(grid(artist, R.id.rv_albums), R.id.tv_album_name).equals(
                Arrays.asList("Desert Nights", "Spring Nights", "Spring Dreams", "Starlight Rhythms", "Starlight Waves"))));
        // The all-songs entry starts a song list with the artist title as type and the artist's id
        // and name.
        artist.findViewById(R.id.ll_artist_all_songs).performClick();
        Intent songs = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.artist), songs.getStringExtra("type"));
        assertEquals("2", songs.getStringExtra("id"));
        assertEquals("DJ Meera", songs.getStringExtra("name"));

        Phone.findText(activity.findViewById(R.id.nav_list), activity.getString(R.string.artist)).performClick();
        // Submitting the query searches artists, which changes the title and leaves only DJ Arjun
        // and DJ Meera.
        Phone.toolbarSearch(activity).setQuery("dj", true);
        View found = Phone.front(activity);
        assertEquals(activity.getString(R.string.search_artist), activity.getActionBar().getTitle());
        assertTrue(Phone.idleUntil(() -> LatestFragmentTest.texts(grid(found, R.id.rv_cat), R.id.tv_cat).equals(
                Arrays.asList("DJ Arjun", "DJ Meera"))));
        Phone.tap(grid(found, R.id.rv_cat), grid(found, R.id.rv_cat).getChildAt(0));
        assertEquals("DJ Arjun", ((TextView) Phone.front(activity).findViewById(R.id.tv_artist)).getText().toString());
    }

    @Test
    public void categoriesFilterAsYouTypeAndATapOpensThatCategorysAlbums() {
        Phone.findText(activity.findViewById(R.id.nav_list), activity.getString(R.string.category)).performClick();
        RecyclerView grid = Phone.front(activity).findViewById(R.id.rv_cat);
        List<String> all = Arrays.asList("Remix", "Dance", "Folk", "Devotional", "Romantic", "Party");
        assertTrue(Phone.idleUntil(() -> LatestFragmentTest.texts(grid, R.id.tv_cat).equals(all)));

        SearchView search = Phone.toolbarSearch(activity);
        // Passing false filters without submitting: the names with an o (Folk, Devotional,
        // Romantic) stay, in their order.
        search.setQuery("o", false);
        assertTrue(Phone.idleUntil(() -> LatestFragmentTest.texts(grid, R.id.tv_cat).equals(
                Arrays.asList("Folk", "Devotional", "Romantic"))));
        // Clearing the text restores all six.
        search.setQuery("", false);
        assertTrue(Phone.idleUntil(() -> LatestFragmentTest.texts(grid, R.id.tv_cat).equals(all)));
        search.setQuery("o", false);
        assertTrue(Phone.idleUntil(() -> LatestFragmentTest.texts(grid, R.id.tv_cat).size() == 3));

        // Row 1 of the filtered list is Devotional, whose albums open under the albums title.
        Phone.tap(grid, grid.getChildAt(1));
        View albums = Phone.front(activity);
        assertEquals(activity.getString(R.string.albums), activity.getActionBar().getTitle());
        assertTrue(Phone.idleUntil(() -> LatestFragmentTest.texts(albums.findViewById(R.id.rv_albums), R.id.tv_album_name)
                .equals(Arrays.asList("Silver Waves", "Spring Nights", "Golden Rhythms", "Silver Hearts", "Echo Hearts",
                        "Starlight Waves", "Temple Waves"))));
    }
}
