// Stand-in for the device's media library (android.provider.MediaStore, ContentProvider authority
// "media"), which Robolectric does not provide. Registered by the start command and the tests with
// Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
// Answers queries on MediaStore.Audio.Media, .Albums and .Artists (EXTERNAL_CONTENT_URI, and one row
// by appended id) from an in-memory SQLite copy of a small library, so projection, selection,
// selection arguments and sort order are honoured as on a device. The songs' files are real short
// WAV tones and the albums' art real PNGs, written to the app's cache directory on first use;
// content://media/external/audio/albumart/<album id> opens an album's art.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class MediaStoreProvider extends ContentProvider {

    private static final int MEDIA = 1;
    private static final int MEDIA_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ALBUMS_ID = 4;
    private static final int ARTISTS = 5;
    private static final int ARTISTS_ID = 6;
    private static final int ALBUM_ART = 7;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "*/audio/media", MEDIA);
        MATCHER.addURI("media", "*/audio/media/#", MEDIA_ID);
        MATCHER.addURI("media", "*/audio/albums", ALBUMS);
        MATCHER.addURI("media", "*/audio/albums/#", ALBUMS_ID);
        MATCHER.addURI("media", "*/audio/artists", ARTISTS);
        MATCHER.addURI("media", "*/audio/artists/#", ARTISTS_ID);
        MATCHER.addURI("media", "*/audio/albumart/#", ALBUM_ART);
    }

    // artist id, name
    private static final Object[][] ARTIST_ROWS = {
            {1L, "Asha Rao"},
            {2L, "Dev Kumar"},
    };
    // album id, title, artist id, art colour
    private static final Object[][] ALBUM_ROWS = {
            {10L, "Monsoon Songs", 1L, 0x2E7D32},
            {11L, "City Lights", 2L, 0x1565C0},
            {12L, "Evening Ragas", 1L, 0xC62828},
    };
    // song id, title, album id, seconds, tone (Hz)
    private static final Object[][] SONG_ROWS = {
            {101L, "Rain Dance", 10L, 3, 440},
            {102L, "Clouds", 10L, 2, 494},
            {103L, "Neon Street", 11L, 4, 523},
            {104L, "Night Drive", 11L, 3, 587},
            {105L, "Dusk", 12L, 2, 659},
    };

    private SQLiteDatabase db;
    private File dir;

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized SQLiteDatabase library() {
        if (db != null) {
            return db;
        }
        dir = new File(getContext().getCacheDir(), "mediastore");
        dir.mkdirs();
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT, artist_key TEXT,"
                + " number_of_albums INTEGER, number_of_tracks INTEGER)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, album_key TEXT, album_id INTEGER,"
                + " artist TEXT, artist_id INTEGER, album_art TEXT, numsongs INTEGER)");
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, _display_name TEXT,"
                + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, duration INTEGER, _data TEXT,"
                + " _size INTEGER, mime_type TEXT, is_music INTEGER, track INTEGER, date_added INTEGER)");
        for (Object[] a : ARTIST_ROWS) {
            long artistId = (Long) a[0];
            int albums = 0;
            int tracks = 0;
            for (Object[] al : ALBUM_ROWS) {
                if ((Long) al[2] == artistId) {
                    albums++;
                    for (Object[] s : SONG_ROWS) {
                        if (s[2].equals(al[0])) {
                            tracks++;
                        }
                    }
                }
            }
            ContentValues v = new ContentValues();
            v.put("_id", artistId);
            v.put("artist", (String) a[1]);
            // The real key columns hold collation keys made by MediaStore.Audio.keyFor; this stub
            // stores the lower-cased name, so sorting by a key column is plain text order.
            v.put("artist_key", ((String) a[1]).toLowerCase());
            v.put("number_of_albums", albums);
            v.put("number_of_tracks", tracks);
            db.insert("artists", null, v);
        }
        for (Object[] al : ALBUM_ROWS) {
            long albumId = (Long) al[0];
            File art = new File(dir, "album_" + albumId + ".png");
            writeFile(art, solidPng(64, 64, (Integer) al[3]));
            int songs = 0;
            for (Object[] s : SONG_ROWS) {
                if ((Long) s[2] == albumId) {
                    songs++;
                }
            }
            ContentValues v = new ContentValues();
            v.put("_id", albumId);
            v.put("album", (String) al[1]);
            v.put("album_key", ((String) al[1]).toLowerCase());
            v.put("album_id", albumId);
            v.put("artist", artistName((Long) al[2]));
            v.put("artist_id", (Long) al[2]);
            v.put("album_art", art.getAbsolutePath());
            v.put("numsongs", songs);
            db.insert("albums", null, v);
        }
        // On a device TRACK counts within an album and carries the disc number in the thousands;
        // here one counter runs across all songs, so the first song of the second album is track
        // 3.
        int track = 0;
        for (Object[] s : SONG_ROWS) {
            long songId = (Long) s[0];
            Object[] album = albumRow((Long) s[2]);
            File audio = new File(dir, "song_" + songId + ".wav");
            byte[] wav = toneWav((Integer) s[3], (Integer) s[4]);
            writeFile(audio, wav);
            ContentValues v = new ContentValues();
            v.put("_id", songId);
            v.put("title", (String) s[1]);
            v.put("title_key", ((String) s[1]).toLowerCase());
            v.put("_display_name", audio.getName());
            v.put("artist", artistName((Long) album[2]));
            v.put("artist_id", (Long) album[2]);
            v.put("album", (String) album[1]);
            v.put("album_id", (Long) album[0]);
            v.put("duration", (Integer) s[3] * 1000);
            v.put("_data", audio.getAbsolutePath());
            v.put("_size", wav.length);
            v.put("mime_type", "audio/x-wav");
            v.put("is_music", 1);
            v.put("track", ++track);
            v.put("date_added", 1700000000L + songId);
            db.insert("audio", null, v);
        }
        return db;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        String idSelection = null;
        switch (MATCHER.match(uri)) {
            case MEDIA_ID:
                idSelection = "_id=" + Long.parseLong(uri.getLastPathSegment());
            case MEDIA:
                table = "audio";
                break;
            case ALBUMS_ID:
                idSelection = "_id=" + Long.parseLong(uri.getLastPathSegment());
            case ALBUMS:
                table = "albums";
                break;
            case ARTISTS_ID:
                idSelection = "_id=" + Long.parseLong(uri.getLastPathSegment());
            case ARTISTS:
                table = "artists";
                break;
            default:
                return null;
        }
        if (idSelection != null) {
            selection = selection == null || selection.isEmpty() ? idSelection : idSelection + " AND (" + selection + ")";
        }
        Cursor cursor = library().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != ALBUM_ART) {
            throw new FileNotFoundException(uri.toString());
        }
        library();
        File art = new File(dir, "album_" + Long.parseLong(uri.getLastPathSegment()) + ".png");
        if (!art.exists()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case MEDIA:
                return "vnd.android.cursor.dir/audio";
            case MEDIA_ID:
                return "audio/x-wav";
            case ALBUMS:
                return "vnd.android.cursor.dir/albums";
            case ALBUMS_ID:
                return "vnd.android.cursor.item/album";
            case ARTISTS:
                return "vnd.android.cursor.dir/artists";
            case ARTISTS_ID:
                return "vnd.android.cursor.item/artist";
            case ALBUM_ART:
                return "image/png";
            default:
                return null;
        }
    }

    // The library is read-only.
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A real MediaStore adds the row and returns its content Uri; this stub stores nothing and
        // returns null, and update and delete below always report 0 rows.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    private static String artistName(long artistId) {
        for (Object[] a : ARTIST_ROWS) {
            if ((Long) a[0] == artistId) {
                return (String) a[1];
            }
        }
        return null;
    }

    private static Object[] albumRow(long albumId) {
        for (Object[] al : ALBUM_ROWS) {
            if ((Long) al[0] == albumId) {
                return al;
            }
        }
        throw new IllegalArgumentException("album " + albumId);
    }

    private static void writeFile(File file, byte[] bytes) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // 16-bit mono PCM at 8 kHz: a sine tone of the given length
    private static byte[] toneWav(int seconds, int hz) {
        int rate = 8000;
        int samples = rate * seconds;
        int dataLength = samples * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + dataLength);
        writeAscii(out, "RIFF");
        writeLe(out, 36 + dataLength, 4);
        writeAscii(out, "WAVE");
        writeAscii(out, "fmt ");
        writeLe(out, 16, 4);
        writeLe(out, 1, 2);
        writeLe(out, 1, 2);
        writeLe(out, rate, 4);
        writeLe(out, rate * 2, 4);
        writeLe(out, 2, 2);
        writeLe(out, 16, 2);
        writeAscii(out, "data");
        writeLe(out, dataLength, 4);
        for (int i = 0; i < samples; i++) {
            writeLe(out, (int) (Math.sin(2 * Math.PI * hz * i / rate) * 8000), 2);
        }
        return out.toByteArray();
    }

    private static byte[] solidPng(int width, int height, int rgb) {
        byte[] raw = new byte[height * (1 + width * 3)];
        int p = 0;
        for (int y = 0; y < height; y++) {
            raw[p++] = 0;
            for (int x = 0; x < width; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(chunk, 0, deflater.deflate(chunk));
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeBe(header, width);
        writeBe(header, height);
        header.write(8);
        header.write(2);
        header.write(0);
        header.write(0);
        header.write(0);
        pngChunk(out, "IHDR", header.toByteArray());
        pngChunk(out, "IDAT", compressed.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) {
        writeBe(out, data.length);
        byte[] typeBytes = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeBe(out, (int) crc.getValue());
    }

    private static void writeBe(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    private static void writeLe(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >>> (8 * i));
        }
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        for (int i = 0; i < s.length(); i++) {
            out.write(s.charAt(i));
        }
    }
}
