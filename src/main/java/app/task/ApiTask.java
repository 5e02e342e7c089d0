package app.task;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.model.Album;
import app.model.Artist;
import app.model.Banner;
import app.model.Category;
import app.model.Song;
import app.network.NetworkHelper;
import app.security.AppState;
import okhttp3.RequestBody;

/**
 * One backend call: posts the request to AppState.speedApiUrl off the main thread and reads the
 * answer {"status", "message", "info", ...}. status "1" is an answered call, anything else (also
 * no answer at all) a server failure; message "-1" marks an unauthorised request, whose reason is
 * in info. Only an answered, authorised call has its content read.
 */
abstract class ApiTask extends AsyncTask<String, String, String> {

    private final RequestBody body;
    String status = "0";
    String message = "";
    String info = "";

    ApiTask(RequestBody body) {
        this.body = body;
    }

    @Override
    protected String doInBackground(String... params) {
        String answer = NetworkHelper.sendRequest(AppState.speedApiUrl, body);
        try {
            JSONObject json = new JSONObject(answer);
            status = json.optString("status", "0");
            message = json.optString("message", "");
            info = json.optString("info", "");
            if (status.equals("1") && !message.equals("-1")) {
                read(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = "0";
            clear();
        }
        return status;
    }

    // Reads the answer's content into the task's lists
    abstract void read(JSONObject json) throws JSONException;

    // Drops whatever a failed read left behind
    abstract void clear();

    static ArrayList<Song> songs(JSONArray array) throws JSONException {
        ArrayList<Song> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            list.add(new Song(o.getString("id"), o.optString("category_name"), o.optString("category_id"),
                    o.getString("url"), o.optString("image"), o.optString("thumb"), o.getString("title"),
                    o.optString("duration"), o.optString("artist"), o.optString("rating", "0"),
                    o.optString("views", "0"), o.optString("downloads", "0")));
        }
        return list;
    }

    static ArrayList<Album> albums(JSONArray array) throws JSONException {
        ArrayList<Album> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            list.add(new Album(o.getString("id"), o.getString("name"), o.optString("image"),
                    o.optString("thumb"), o.optString("artist")));
        }
        return list;
    }

    static ArrayList<Artist> artists(JSONArray array) throws JSONException {
        ArrayList<Artist> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            list.add(new Artist(o.getString("id"), o.getString("name"), o.optString("image"), o.optString("thumb")));
        }
        return list;
    }

    static ArrayList<Category> categories(JSONArray array) throws JSONException {
        ArrayList<Category> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            list.add(new Category(o.getString("id"), o.getString("name"), o.optString("image")));
        }
        return list;
    }

    static ArrayList<Banner> banners(JSONArray array) throws JSONException {
        ArrayList<Banner> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            list.add(new Banner(o.getString("id"), o.getString("name"), o.optString("description"),
                    o.optString("image"), songs(o.optJSONArray("songs"))));
        }
        return list;
    }
}
