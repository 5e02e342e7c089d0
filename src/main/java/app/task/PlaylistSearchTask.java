package app.task;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.callback.MovieListener;
import app.model.Album;
import okhttp3.RequestBody;

// Loads a page of the server's playlists (playlist)
public class PlaylistSearchTask extends ApiTask {

    private final MovieListener listener;
    private final ArrayList<Album> items = new ArrayList<>();

    public PlaylistSearchTask(MovieListener listener, RequestBody body) {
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
