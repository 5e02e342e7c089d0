/*
 * Checks DownloadTracker's playlists: a song added twice to one playlist is kept once, the same
 * song may sit in two playlists, and removing a playlist drops its songs while the other keeps its
 * own. song builds a Song in which only id and title vary, and titles reduces a result to its
 * titles so order and duplicates show in one string.
 */
package fenvazo.tamilaudiopro.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.model.PlaylistItem;
import app.model.Song;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class DownloadTrackerTest {

    private static Song song(String id, String title) {
        return new Song(id, "Remix", "1", "http://127.0.0.1:9/audio/" + id + ".mp3", "cover-" + id, null, title,
                "03:10", "DJ", "4", "120", "7");
    }

    private static ArrayList<String> titles(ArrayList<Song> songs) {
        ArrayList<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    @Test
    public void aSongIsRecordedOncePerPlaylistAndRemovingAPlaylistRemovesItsSongs() {
        DownloadTracker tracker = new DownloadTracker(Phone.app());
        tracker.addPlaylist("Rock", true);
        tracker.addPlaylist("Jazz", true);
        ArrayList<PlaylistItem> lists = tracker.getPlaylists(true);
        // Index 0 is taken as Rock and index 1 as Jazz, the order in which they were added.
        String first = lists.get(0).getId();
        String second = lists.get(1).getId();

        Song seven = song("7", "Seven");
        tracker.addToPlaylist(first, seven, true);
        // The repeated add must not make a second entry.
        tracker.addToPlaylist(first, seven, true);
        tracker.addToPlaylist(first, song("8", "Eight"), true);
        tracker.addToPlaylist(second, seven, true);
        // The order is that of first addition: Seven, then Eight.
        assertEquals("[Seven, Eight]", titles(tracker.getPlaylistSongs(first, true)).toString());
        assertEquals(1, tracker.getPlaylistSongs(second, true).size());

        tracker.removePlaylistItem(first, true);
        assertEquals(1, tracker.getPlaylists(true).size());
        assertTrue(tracker.getPlaylistSongs(first, true).isEmpty());
        // Seven stays in Jazz, so removing Rock dropped only Rock's entries.
        assertEquals(1, tracker.getPlaylistSongs(second, true).size());
    }
}
