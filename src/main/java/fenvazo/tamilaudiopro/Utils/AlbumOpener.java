/*
 * Builds intents for the song list and song picker screens, and loads device songs from the media
 * store. The open methods fill extras that SongByCatActivity and SelectSongsActivity read back
 * under the same keys. All of them launch through start, which adds the new-task flag when the
 * caller is not an activity. loadDeviceSongs is called from both screens' background tasks and
 * maps each media row into a Song.
 */
package fenvazo.tamilaudiopro.Utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.odia.djremix.R;

import java.util.ArrayList;
import java.util.Locale;

import app.model.Album;
import app.model.PlaylistItem;
import app.model.Song;
import fenvazo.tamilaudiopro.Activity.SelectSongsActivity;
import fenvazo.tamilaudiopro.Activity.SongByCatActivity;

/**
 * Opens the song list of an album, artist, category, banner or playlist (SongByCatActivity) and the
 * song picker (SelectSongsActivity). Extras of SongByCatActivity: "type" (the list's kind, as the
 * callers' string resource), "id", "name", "img", optional "songs", and "from": FROM_ONLINE (the
 * server's list), FROM_DEVICE (the device's media library) or FROM_STORED (a stored playlist).
 */
public class AlbumOpener {

    /**
     * Values of the "from" extra, compared by SongByCatActivity, which treats a missing extra as
     * FROM_ONLINE.
     */
    public static final String FROM_ONLINE = "online";
    public static final String FROM_DEVICE = "device";
    public static final String FROM_STORED = "stored";

    /** An online album, artist, category or banner. */
    public static void open(Context context, String type, String id, String name, String image) {
        Intent intent = new Intent(context, SongByCatActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.putExtra("img", image);
        intent.putExtra("from", FROM_ONLINE);
        start(context, intent);
    }

    /** A device artist's or album's songs, by type. */
    public static void openSongList(Context context, String type, String id, String name) {
        Intent intent = new Intent(context, SongByCatActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.putExtra("from", FROM_DEVICE);
        start(context, intent);
    }

    /** One of the user's stored playlists. */
    public static void openPlaylist(Context context, PlaylistItem playlist) {
        // No image is passed, so the screen hides its cover unless one is supplied.
        Intent intent = new Intent(context, SongByCatActivity.class);
        intent.putExtra("type", context.getString(R.string.playlist));
        intent.putExtra("id", playlist.getId());
        intent.putExtra("name", playlist.getName());
        intent.putExtra("from", FROM_STORED);
        start(context, intent);
    }

    /** A playlist from the server. */
    public static void openPlaylist(Context context, String type, Album playlist) {
        // Goes through open, so the playlist loads from the server and shows its image.
        open(context, type, playlist.getId(), playlist.getName(), playlist.getImage());
    }

    /**
     * The song picker for playlist pid. source is the songs string (device songs), the recent
     * string (recently played device songs) or, with fromPid, another playlist.
     */
    public static void openPlaylistSongPicker(Context context, String pid, String source, String fromPid) {
        Intent intent = new Intent(context, SelectSongsActivity.class);
        intent.putExtra("pid", pid);
        intent.putExtra("source", source);
        // fromPid may be null, in which case the picker chooses its songs by source.
        intent.putExtra("fromPid", fromPid);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a context that is not an activity, such as a service or the
        // application, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The device's songs from the media library, all of them (column null) or those whose column
     * ("album_id", "artist_id") equals id, by title. The image holds the album id.
     */
    public static ArrayList<Song> loadDeviceSongs(Context context, String column, String id) {
        ArrayList<Song> songs = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA};
        // IS_MUSIC leaves out ringtones, notifications and other audio not marked as music.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        String[] args = null;
        if (column != null) {
            // column is written into the SQL text, so it must be a media column name; id is bound
            // as an argument.
            selection += " AND " + column + " = ?";
            args = new String[]{id};
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, args, MediaStore.Audio.Media.TITLE);
        // The resolver can return null, in which case the empty list is returned.
        if (cursor == null) {
            return songs;
        }
        try {
            while (cursor.moveToNext()) {
                String albumId = String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                // For example, 245000 ms gives 245 seconds, formatted below as 4:05.
                long seconds = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)) / 1000;
                // The fields follow the order DownloadTracker stores: the artist sits where an
                // online song keeps its category name, the album serves as both category and
                // subtitle, the file path as url, and the album id as image and thumbnail; rating,
                // views and downloads are "0".
                songs.add(new Song(String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)),
                        album,
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)),
                        albumId, albumId,
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)),
                        String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60),
                        album, "0", "0", "0"));
            }
        } finally {
            // Closed in finally so that a missing column, which makes getColumnIndexOrThrow throw,
            // does not leave the cursor open.
            cursor.close();
        }
        return songs;
    }
}
