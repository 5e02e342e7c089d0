/*
 * Fetches a page of playlists as Album items, parsed by ApiTask::albums, for a MovieListener's
 * onStart and onResult.
 */
package app.task;

import app.callback.MovieListener;
import app.model.Album;
import okhttp3.RequestBody;

// Loads a page of the server's playlists (playlist)
public class PlaylistSearchTask extends ItemsTask<Album> {

    public PlaylistSearchTask(MovieListener listener, RequestBody body) {
        super(body, listener::onStart, listener::onResult, ApiTask::albums);
    }
}
