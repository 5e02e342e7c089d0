/*
 * Fetches a page of songs, parsed from the items array by ApiTask::songs and handed to a
 * SeriesListener's onStart and onResult.
 */
package app.task;

import app.callback.SeriesListener;
import app.model.Song;
import okhttp3.RequestBody;

// Loads a page of songs (latest, song_search_my, album_songs, artist_songs, cat_songs, banner_songs, playlist_songs)
public class LatestSongsTask extends ItemsTask<Song> {

    public LatestSongsTask(SeriesListener listener, RequestBody body) {
        super(body, listener::onStart, listener::onResult, ApiTask::songs);
    }
}
