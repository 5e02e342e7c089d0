package app.task;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.callback.VodStreamListener;
import app.model.Artist;
import okhttp3.RequestBody;

// Loads a page of artists (artist_list, song_search by artist)
public class ArtistListTask extends ApiTask {

    private final VodStreamListener listener;
    private final ArrayList<Artist> items = new ArrayList<>();

    public ArtistListTask(VodStreamListener listener, RequestBody body) {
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
        items.addAll(artists(json.optJSONArray("items")));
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
