/*
 * Fetches the home screen in one call and splits its "home" object into five lists, one per
 * section. onPreExecute tells the listener the load began, read fills the lists from the answer,
 * clear empties them, and onPostExecute hands the status and all five lists to
 * LoadAllListener.onLoaded.
 */
package app.task;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.callback.LoadAllListener;
import app.model.Album;
import app.model.Artist;
import app.model.Banner;
import app.model.Song;
import okhttp3.RequestBody;

// Loads the home screen's sections (home): banners, new albums, artists, trending and latest songs
public class HomeTask extends ApiTask {

    private final LoadAllListener listener;
    private final ArrayList<Banner> banners = new ArrayList<>();
    private final ArrayList<Album> albums = new ArrayList<>();
    private final ArrayList<Artist> artists = new ArrayList<>();
    private final ArrayList<Song> trending = new ArrayList<>();
    private final ArrayList<Song> latest = new ArrayList<>();

    public HomeTask(LoadAllListener listener, RequestBody body) {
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
        // getJSONObject throws when "home" is absent, while each section uses optJSONArray, so a
        // missing section reaches its parser as null.
        JSONObject home = json.getJSONObject("home");
        banners.addAll(banners(home.optJSONArray("banners")));
        albums.addAll(albums(home.optJSONArray("new_albums")));
        artists.addAll(artists(home.optJSONArray("artists")));
        trending.addAll(songs(home.optJSONArray("trending_songs")));
        latest.addAll(songs(home.optJSONArray("latest_songs")));
    }

    @Override
    void clear() {
        banners.clear();
        albums.clear();
        artists.clear();
        trending.clear();
        latest.clear();
    }

    @Override
    protected void onPostExecute(String result) {
        // The listener receives the task's own list objects, not copies.
        listener.onLoaded(status, banners, albums, artists, trending, latest);
        super.onPostExecute(result);
    }
}
