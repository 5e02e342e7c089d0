/*
 * Saves 20,000 random bytes as an encrypted song file through EncryptedMediaCache and reads them
 * back with EncryptedFileDataSource. The source must report the plain length and return the same
 * bytes in any chunk size. The fixed Random seed makes the bytes the same on every run. A second
 * test saves while the API URL is https and checks that the downloaded song's record points at a
 * local, non-empty cover file.
 */
package fenvazo.tamilaudiopro.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Random;

import app.model.Song;
import app.security.AppState;
import okio.Okio;
import phone.Phone;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EncryptedMediaCacheTest {

    private final byte[] plain = new byte[20000];
    private EncryptedMediaCache cache;
    private BackendServer server;
    private File file;

    @Before
    public void save() throws IOException {
        server = Phone.boot();
        new Random(7).nextBytes(plain);
        cache = EncryptedMediaCache.getInstance();
        cache.init(Phone.app(), "mp3download");
        // The cover URL is on the local BackendServer, and save passes it as both image fields of
        // the song.
        file = save("77", server.baseUrl() + "img/s77.png");
    }

    private File save(String id, String image) throws IOException {
        File saved = new File(Phone.app().getFilesDir(), id);
        Song song = new Song(id, "Dance", "3", server.baseUrl() + "audio/" + id + ".mp3", image, image,
                "Saved Song", "03:00", "", "4.0", "10", "5");
        // Okio wraps the plain bytes as a buffered source; saveEncrypted writes them at the path
        // and records the song.
        cache.saveEncrypted(saved.getPath(), Okio.buffer(Okio.source(new ByteArrayInputStream(plain))), song);
        return saved;
    }

    private static byte[] readAll(EncryptedFileDataSource source, int chunk) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[chunk];
        int n;
        while ((n = source.read(buffer, 0, buffer.length)) != -1) {
            out.write(buffer, 0, n);
        }
        // A read after the end must keep answering -1.
        assertEquals(-1, source.read(buffer, 0, buffer.length));
        return out.toByteArray();
    }

    @Test
    public void encryptedFileDataSourceGivesTheAudiosLengthAndEndsWhereItEnds() throws Exception {
        EncryptedFileDataSource source = new EncryptedFileDataSource(Phone.app(), file.getPath());
        Uri uri = Uri.fromFile(file);
        // open must return the plain length, 20,000.
        assertEquals(plain.length, source.open(new DataSpec(uri)));
        // 4096-byte chunks: four full reads and a last one of 3,616 bytes.
        assertArrayEquals(plain, readAll(source, 4096));
        source.close();
        // A closed source opens again from the start.
        assertEquals(plain.length, source.open(new DataSpec(uri)));
        // 16384-byte chunks: one full read and one of 3,616 bytes.
        assertArrayEquals(plain, readAll(source, 16384));
        source.close();
    }

    @Test
    public void aSavedSongGetsItsPlainHttpCoverWhileTheApiIsHttps() throws Exception {
        // The API is https, while the cover stays on the server's plain http base URL.
        AppState.speedApiUrl = "https://127.0.0.1/speed_api.php";
        save("78", server.baseUrl() + "img/s78.png");
        DownloadTracker tracker = new DownloadTracker(Phone.app());
        // The download record is polled, since it may appear only after background work.
        assertTrue(Phone.idleUntil(() -> tracker.isDownloaded("78")));
        Song recorded = tracker.getDownloadedSongs().stream().filter(s -> s.getId().equals("78")).findFirst().get();
        // The recorded image is a file URI whose file has content, so the http cover was fetched
        // and stored.
        assertTrue(new File(Uri.parse(recorded.getImage()).getPath()).length() > 0);
    }
}
