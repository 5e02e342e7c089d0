/*
 * Wraps one SQLite database in plain methods for each feature. Every instance gets its database
 * from a single static Store helper tied to the application context. Downloads, favourites, recent
 * and playlist_songs all hold songs in the same column set: songValues writes a Song into those
 * columns and readSongs builds it back in constructor order. Playlists live in their own table
 * with an online flag, and playlist_songs rows belong to a playlist through pid. The static
 * openPlaylistId lets a screen limit song removals to one playlist.
 */
package fenvazo.tamilaudiopro.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.model.AppInfo;
import app.model.PlaylistItem;
import app.model.Song;
import app.security.AppState;

/**
 * The app's local store (SQLite): downloaded songs, favourites, recently played songs, the user's
 * playlists and the last about details. Recent songs and playlists are kept apart for online
 * (server) songs and device songs by the boolean online. All instances share one connection.
 */
public class DownloadTracker {

    private static final String DB_NAME = "djremix.db";
    /**
     * Store.onCreate builds the schema only when the database file is first created; onUpgrade
     * makes no changes.
     */
    private static final int DB_VERSION = 1;

    /**
     * The order matches the Song constructor arguments used in readSongs, and SONG_COLUMNS_SQL
     * declares the same names.
     */
    private static final String[] SONG_COLUMNS = {"id", "category_name", "category", "url", "image",
            "thumbnail", "title", "duration", "subtitle", "avg_rating", "views", "downloads",
            "file_name", "path"};
    private static final String SONG_COLUMNS_SQL = "id TEXT NOT NULL, category_name TEXT, category TEXT,"
            + " url TEXT, image TEXT, thumbnail TEXT, title TEXT, duration TEXT, subtitle TEXT,"
            + " avg_rating TEXT, views TEXT, downloads TEXT, file_name TEXT, path TEXT";

    /**
     * The playlist shown on screen, if any (set by the playlist's song list while it is in front).
     * removeSongFromPlaylist takes only a song id, so this says which playlist it removes from.
     */
    public static String openPlaylistId;

    private static Store store;

    private final SQLiteDatabase db;

    public DownloadTracker(Context context) {
        // getWritableDatabase opens or creates the file, running Store.onCreate the first time.
        db = store(context).getWritableDatabase();
    }

    private static synchronized Store store(Context context) {
        // Keyed on the application context so activities share one helper; a different context
        // object replaces the stored helper with a new one.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (store == null || store.context != app) {
            store = new Store(app);
        }
        return store;
    }

    private static class Store extends SQLiteOpenHelper {
        final Context context;

        Store(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Uniqueness differs by table: downloads and favourites keep one row per song id,
            // recent one per id and kind, playlist_songs one per playlist and song. The seq
            // columns record insertion order for sorting.
            db.execSQL("CREATE TABLE downloads (" + SONG_COLUMNS_SQL + ", PRIMARY KEY (id))");
            db.execSQL("CREATE TABLE favourites (seq INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + SONG_COLUMNS_SQL + ", UNIQUE (id))");
            db.execSQL("CREATE TABLE recent (seq INTEGER PRIMARY KEY AUTOINCREMENT, online INTEGER NOT NULL, "
                    + SONG_COLUMNS_SQL + ", UNIQUE (id, online))");
            db.execSQL("CREATE TABLE playlists (pid INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                    + " online INTEGER NOT NULL)");
            db.execSQL("CREATE TABLE playlist_songs (seq INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER NOT NULL, "
                    + SONG_COLUMNS_SQL + ", UNIQUE (pid, id))");
            db.execSQL("CREATE TABLE about (app_name TEXT, app_logo TEXT, app_version TEXT, company TEXT,"
                    + " email TEXT, website TEXT, contact TEXT, description TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Selection arguments are strings, so the flag is passed as "1" or "0" to match the 1 or 0
     * stored in the online columns.
     */
    private static String flag(boolean online) {
        return online ? "1" : "0";
    }

    private static ContentValues songValues(Song song) {
        ContentValues values = new ContentValues();
        values.put("id", song.getId());
        values.put("category_name", song.getCategoryName());
        values.put("category", song.getCategory());
        values.put("url", song.getUrl());
        values.put("image", song.getImage());
        values.put("thumbnail", song.getThumbnail());
        values.put("title", song.getTitle());
        values.put("duration", song.getDuration());
        values.put("subtitle", song.getSubtitle());
        values.put("avg_rating", song.getAverageRating());
        values.put("views", song.getViews());
        values.put("downloads", song.getDownloads());
        values.put("file_name", song.getFileName());
        values.put("path", song.getPath());
        return values;
    }

    /**
     * Each row must hold every SONG_COLUMNS name, since getColumnIndexOrThrow throws otherwise;
     * the cursor is closed even then.
     */
    private ArrayList<Song> readSongs(Cursor cursor) {
        ArrayList<Song> songs = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Song song = new Song(text(cursor, "id"), text(cursor, "category_name"), text(cursor, "category"),
                        text(cursor, "url"), text(cursor, "image"), text(cursor, "thumbnail"),
                        text(cursor, "title"), text(cursor, "duration"), text(cursor, "subtitle"),
                        text(cursor, "avg_rating"), text(cursor, "views"), text(cursor, "downloads"));
                // file_name and path are not constructor parameters, so they are set afterwards.
                song.setFileName(text(cursor, "file_name"));
                song.setPath(text(cursor, "path"));
                songs.add(song);
            }
        } finally {
            cursor.close();
        }
        return songs;
    }

    private static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    // ---- downloads ----

    /** Records a finished download (replacing an earlier record of the same song). */
    public void addSong(Song song) {
        // A repeat download of the same id replaces the earlier row.
        db.insertWithOnConflict("downloads", null, songValues(song), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean isDownloaded(String id) {
        return exists("downloads", "id = ?", new String[]{id});
    }

    public ArrayList<Song> getDownloadedSongs() {
        // Ordered by rowid, the insertion order of the rows.
        return readSongs(db.query("downloads", SONG_COLUMNS, null, null, null, null, "rowid"));
    }

    // ---- favourites ----

    public void addFavourite(Song song) {
        // IGNORE keeps the first stored copy, and its place in seq order, when the same song is
        // added again.
        db.insertWithOnConflict("favourites", null, songValues(song), SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeFavourite(String id) {
        db.delete("favourites", "id = ?", new String[]{id});
    }

    public boolean isFavourite(String id) {
        return exists("favourites", "id = ?", new String[]{id});
    }

    public ArrayList<Song> getFavourites() {
        return readSongs(db.query("favourites", SONG_COLUMNS, null, null, null, null, "seq"));
    }

    // ---- recently played ----

    /** Puts the song at the top of the online or the device recent list. */
    public void addRecent(Song song, boolean online) {
        ContentValues values = songValues(song);
        values.put("online", online ? 1 : 0);
        db.beginTransaction();
        try {
            // Deleting and inserting anew gives the song the highest seq, which puts it first in
            // getRecentSongs' seq DESC order. The transaction commits the delete and the insert as
            // one write.
            db.delete("recent", "id = ? AND online = ?", new String[]{song.getId(), flag(online)});
            db.insert("recent", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The most recently played songs first, at most limit of them. */
    public ArrayList<Song> getRecentSongs(boolean online, String limit) {
        // limit is a numeric string, so for example " 20 " gives at most 20 rows; a non-numeric
        // limit throws NumberFormatException.
        return readSongs(db.query("recent", SONG_COLUMNS, "online = ?", new String[]{flag(online)},
                null, null, "seq DESC", String.valueOf(Integer.parseInt(limit.trim()))));
    }

    // ---- playlists ----

    /** Adds a playlist and returns the updated playlists of that kind. */
    public ArrayList<PlaylistItem> addPlaylist(String name, boolean online) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("online", online ? 1 : 0);
        // pid comes from AUTOINCREMENT, so ids only grow and are never reused.
        db.insert("playlists", null, values);
        return getPlaylists(online);
    }

    /**
     * The online or the device playlists, oldest first. Each one's image ids are the image fields
     * of its first four songs (online: cover URLs, device: album ids), filled up to four entries
     * (null for online, "0" for device) since the playlist tile shows four covers.
     */
    public ArrayList<PlaylistItem> getPlaylists(boolean online) {
        ArrayList<PlaylistItem> playlists = new ArrayList<>();
        Cursor cursor = db.query("playlists", new String[]{"pid", "name"}, "online = ?",
                new String[]{flag(online)}, null, null, "pid");
        try {
            while (cursor.moveToNext()) {
                // pid is read as a string, the form every other playlist method takes.
                String pid = cursor.getString(0);
                ArrayList<String> imageIds = new ArrayList<>();
                Cursor images = db.query("playlist_songs", new String[]{"image"}, "pid = ?",
                        new String[]{pid}, null, null, "seq", "4");
                try {
                    while (images.moveToNext()) {
                        imageIds.add(images.getString(0));
                    }
                } finally {
                    images.close();
                }
                while (imageIds.size() < 4) {
                    imageIds.add(online ? null : "0");
                }
                playlists.add(new PlaylistItem(pid, cursor.getString(1), imageIds));
            }
        } finally {
            cursor.close();
        }
        return playlists;
    }

    /** True for a playlist of online songs, false for one of device songs (or none). */
    public boolean isOnlinePlaylist(String playlistId) {
        return exists("playlists", "pid = ? AND online = 1", new String[]{playlistId});
    }

    /** Removes the playlist and its songs. */
    public void removePlaylistItem(String playlistId, boolean online) {
        db.beginTransaction();
        try {
            // Songs are deleted only when a playlist of the given kind was removed, so a
            // mismatched online flag leaves everything in place.
            if (db.delete("playlists", "pid = ? AND online = ?", new String[]{playlistId, flag(online)}) > 0) {
                db.delete("playlist_songs", "pid = ?", new String[]{playlistId});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Adds the song to the playlist; a song already in it is not added again. */
    public void addToPlaylist(String playlistId, Song song, boolean online) {
        // Adds nothing unless a playlist with this id and kind exists.
        if (!exists("playlists", "pid = ? AND online = ?", new String[]{playlistId, flag(online)})) {
            return;
        }
        ContentValues values = songValues(song);
        values.put("pid", playlistId);
        // UNIQUE (pid, id) with IGNORE drops a repeat of the same song without error.
        db.insertWithOnConflict("playlist_songs", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** The playlist's songs in the order they were added. */
    public ArrayList<Song> getPlaylistSongs(String playlistId, boolean online) {
        // The join checks the playlist's kind, so a mismatched online flag returns an empty list.
        return readSongs(db.rawQuery("SELECT s.* FROM playlist_songs s JOIN playlists p ON p.pid = s.pid"
                + " WHERE s.pid = ? AND p.online = ? ORDER BY s.seq", new String[]{playlistId, flag(online)}));
    }

    /**
     * Removes the song from the playlist on screen (openPlaylistId), or when none is, from every
     * playlist of that kind.
     */
    public void removeSongFromPlaylist(String songId, boolean online) {
        if (openPlaylistId != null) {
            db.delete("playlist_songs", "id = ? AND pid = ?", new String[]{songId, openPlaylistId});
        } else {
            // With no open playlist, the song goes from every playlist whose kind matches online.
            db.execSQL("DELETE FROM playlist_songs WHERE id = ? AND pid IN"
                    + " (SELECT pid FROM playlists WHERE online = ?)", new Object[]{songId, flag(online)});
        }
    }

    // ---- about ----

    /** Keeps AppState.aboutInfo for use offline. */
    public void saveAbout() {
        AppInfo info = AppState.aboutInfo;
        if (info == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("app_name", info.getAppName());
        values.put("app_logo", info.getAppLogo());
        values.put("app_version", info.getAppVersion());
        values.put("company", info.getCompany());
        values.put("email", info.getEmail());
        values.put("website", info.getWebsite());
        values.put("contact", info.getContact());
        values.put("description", info.getDescription());
        db.beginTransaction();
        try {
            // Only one about row is kept: the old row is deleted before the new one goes in.
            db.delete("about", null, null);
            db.insert("about", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Fills AppState.aboutInfo from the kept copy; false when none was kept. */
    public boolean loadAbout() {
        Cursor cursor = db.query("about", new String[]{"app_name", "app_logo", "app_version", "company",
                "email", "website", "contact", "description"}, null, null, null, null, null);
        try {
            // With the table empty, AppState.aboutInfo is left as it was.
            if (!cursor.moveToFirst()) {
                return false;
            }
            AppState.aboutInfo = new AppInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                    cursor.getString(7));
            return true;
        } finally {
            cursor.close();
        }
    }

    private boolean exists(String table, String selection, String[] args) {
        // Selects a constant with a limit of one row, so only the presence of a match is checked.
        Cursor cursor = db.query(table, new String[]{"1"}, selection, args, null, null, null, "1");
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
