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
        ArrayList<PlaylistItem> lists = tracker.addPlaylist("Rock 'n' roll", true);
        tracker.addPlaylist("x'); DROP TABLE playlists; --", true);
        lists = tracker.getPlaylists(true);
        assertEquals(2, lists.size());
        assertEquals("Rock 'n' roll", lists.get(0).getName());
        String first = lists.get(0).getId();
        String second = lists.get(1).getId();

        Song quoted = song("7' OR '1'='1", "Don't stop");
        tracker.addToPlaylist(first, quoted, true);
        tracker.addToPlaylist(first, quoted, true);
        tracker.addToPlaylist(first, song("8", "Eight"), true);
        tracker.addToPlaylist(second, quoted, true);
        assertEquals(titles(tracker.getPlaylistSongs(first, true)).toString(), "[Don't stop, Eight]");
        assertEquals(1, tracker.getPlaylistSongs(second, true).size());
        assertEquals("cover-" + quoted.getId(), tracker.getPlaylists(true).get(0).getImageIds().get(0));

        tracker.removePlaylistItem(first, true);
        assertEquals(1, tracker.getPlaylists(true).size());
        assertTrue(tracker.getPlaylistSongs(first, true).isEmpty());
        assertEquals(1, tracker.getPlaylistSongs(second, true).size());
    }

    @Test
    public void recentKeepsTheNewestFirstOnceEachAndHonoursTheLimit() {
        DownloadTracker tracker = new DownloadTracker(Phone.app());
        tracker.addRecent(song("1", "One"), true);
        tracker.addRecent(song("2", "Two"), true);
        tracker.addRecent(song("3", "Three"), true);
        tracker.addRecent(song("1", "One"), true);
        tracker.addRecent(song("9", "Device"), false);
        assertEquals("[One, Three, Two]", titles(tracker.getRecentSongs(true, "30")).toString());
        assertEquals("[One, Three]", titles(tracker.getRecentSongs(true, "2")).toString());
        assertEquals("[Device]", titles(tracker.getRecentSongs(false, "30")).toString());
    }
}
