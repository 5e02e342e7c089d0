package app.task;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.callback.LiveStreamListener;
import app.model.Album;
import okhttp3.RequestBody;

// Loads a page of albums (album_list, album_list_home, artist_album_list, cat_id_by_album, song_search by album)
public class AlbumFetchTask extends ApiTask {

    private final LiveStreamListener listener;
    private final ArrayList<Album> items = new ArrayList<>();

    public AlbumFetchTask(LiveStreamListener listener, RequestBody body) {
        super(body);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    void read(JSONObject json) throws JSONException {
        items.addAll(albums(json.optJSONArray("items")));
    }

    @Override
    void clear() {
        items.clear();
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(status, message, info, items);
        super.onPostExecute(result);
    }
}
