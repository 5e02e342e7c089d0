/*
 * Fetches a page of artists: the answer's items array is parsed by ApiTask::artists and reported
 * to the listener's onStart and onResult.
 */
package app.task;

import app.callback.VodStreamListener;
import app.model.Artist;
import okhttp3.RequestBody;

// Loads a page of artists (artist_list, song_search by artist)
public class ArtistListTask extends ItemsTask<Artist> {

    public ArtistListTask(VodStreamListener listener, RequestBody body) {
        super(body, listener::onStart, listener::onResult, ApiTask::artists);
    }
}
