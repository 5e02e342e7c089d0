package fenvazo.tamilaudiopro.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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
    public void save() {
        server = Phone.boot();
        new Random(7).nextBytes(plain);
        cache = EncryptedMediaCache.getInstance();
        cache.init(Phone.app(), "mp3download");
        file = new File(Phone.app().getFilesDir(), "77");
        Song song = new Song("77", "Dance", "3", server.baseUrl() + "audio/77.mp3", server.baseUrl() + "img/s77.png",
                server.baseUrl() + "img/s77.png", "Saved Song", "03:00", "", "4.0", "10", "5");
        cache.saveEncrypted(file.getPath(), Okio.buffer(Okio.source(new ByteArrayInputStream(plain))), song);
    }

    private static byte[] readAll(EncryptedFileDataSource source, int chunk) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[chunk];
        int n;
        while ((n = source.read(buffer, 0, buffer.length)) != -1) {
            out.write(buffer, 0, n);
        }
        assertEquals(-1, source.read(buffer, 0, buffer.length));
        return out.toByteArray();
    }

    @Test
    public void encryptedFileDataSourceGivesTheAudiosLengthAndEndsWhereItEnds() throws Exception {
        EncryptedFileDataSource source = new EncryptedFileDataSource(Phone.app(), file.getPath());
        Uri uri = Uri.fromFile(file);
        assertEquals(plain.length, source.open(new DataSpec(uri)));
        assertArrayEquals(plain, readAll(source, 4096));
        source.close();
    }
}
