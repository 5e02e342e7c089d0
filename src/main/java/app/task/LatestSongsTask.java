package app.task;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.callback.SeriesListener;
import app.model.Song;
import okhttp3.RequestBody;

// Loads a page of songs (latest, song_search_my, album_songs, artist_songs, cat_songs, banner_songs, playlist_songs)
public class LatestSongsTask extends ApiTask {

    private final SeriesListener listener;
    private final ArrayList<Song> items = new ArrayList<>();

    public LatestSongsTask(SeriesListener listener, RequestBody body) {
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
        items.addAll(songs(json.optJSONArray("items")));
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
