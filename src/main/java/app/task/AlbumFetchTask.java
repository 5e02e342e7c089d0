package app.task;

import app.callback.LiveStreamListener;
import app.model.Album;
import okhttp3.RequestBody;

// Loads a page of albums (album_list, album_list_home, artist_album_list, cat_id_by_album, song_search by album)
public class AlbumFetchTask extends ItemsTask<Album> {

    public AlbumFetchTask(LiveStreamListener listener, RequestBody body) {
        super(body, listener::onStart, listener::onResult, ApiTask::albums);
    }
}
