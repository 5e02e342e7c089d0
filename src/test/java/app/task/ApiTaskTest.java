/*
 * Checks how `ActivityHelper.getApiRequest` encodes a request and how `AlbumFetchTask` reports the
 * answers it gets. `search` builds a "song_search" body with only a text, a type and a page set.
 * `fetchAlbums` runs the task with a listener that records each result into `results` and waits
 * for the first one. It returns that result as `{status, message, list}`. One test decodes a body
 * by hand, and the other points the API URL at a local HTTP server whose reply can be changed
 * between calls.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.callback.LiveStreamListener;
import app.helper.ActivityHelper;
import app.model.Album;
import app.security.AppState;
import okhttp3.RequestBody;
import okio.Buffer;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ApiTaskTest {

    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void boot() {
        Phone.boot();
    }

    private RequestBody search(String text, String type, int page) {
        // The arguments are positional; the next test shows the fourth as `artist_id`, the fifth
        // as `search_text`, the sixth as `search_type` and the seventh as `cat_id`.
        return new ActivityHelper(Phone.app()).getApiRequest("song_search", page, "", "", text, type,
                "", "", "", "", "", "", "", "", "", "", "", null);
    }

    private Object[] fetchAlbums(RequestBody body) {
        // Clearing first means the wait below can only be met by this call's result, not an
        // earlier one.
        results.clear();
        new AlbumFetchTask(new LiveStreamListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String status, String message, String info, ArrayList<Album> list) {
                // The `info` argument is dropped, so the array holds status, message and list at
                // indexes 0, 1 and 2.
                results.add(new Object[]{status, message, list});
            }
        }, body).execute();
        assertTrue(Phone.idleUntil(() -> !results.isEmpty()));
        return results.get(0);
    }

    @Test
    public void requestCarriesMethodPageAndNamedFields() throws Exception {
        Buffer form = new Buffer();
        new ActivityHelper(Phone.app()).getApiRequest("artist_album_list", 3, "u1", "a7", "hello world", "album",
                "c2", "", "", "", "", "", "", "", "", "", "", null).writeTo(form);
        // The body is one form field, "data=", whose value is URL-encoded Base64 of a JSON object;
        // the next line undoes these in reverse order.
        String field = form.readUtf8();
        assertTrue(field.startsWith("data="));
        JSONObject json = new JSONObject(new String(Base64.decode(
                URLDecoder.decode(field.substring(5), "UTF-8"), Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("artist_album_list", json.getString("method_name"));
        assertEquals(3, json.getInt("page"));
        assertEquals("a7", json.getString("artist_id"));
        assertEquals("hello world", json.getString("search_text"));
        assertEquals("album", json.getString("search_type"));
        assertEquals("c2", json.getString("cat_id"));
        // The salt is sent as a string and must parse to an integer from 0 to 899.
        int salt = Integer.parseInt(json.getString("salt"));
        assertTrue(salt >= 0 && salt < 900);
    }

    @Test
    public void unauthorisedAndUnreadableAnswers() throws Exception {
        String[] answer = {"{\"status\":\"1\",\"message\":\"-1\",\"info\":\"bad salt\",\"items\":[{\"id\":\"1\",\"name\":\"x\"}]}"};
        // Port 0 lets the system pick a free port, which is read back from the server's address
        // below.
        HttpServer own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        own.createContext("/", exchange -> {
            // The reply is read from the one-element array on every request, so changing
            // `answer[0]` changes the next reply without restarting the server.
            byte[] bytes = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        own.start();
        try {
            AppState.speedApiUrl = "http://127.0.0.1:" + own.getAddress().getPort() + "/speed_api.php";
            Object[] unauthorised = fetchAlbums(search("x", "album", 1));
            assertEquals("1", unauthorised[0]);
            assertEquals("-1", unauthorised[1]);
            // Status "1" with message "-1" yields an empty list, even though the reply holds one
            // item.
            assertTrue(((ArrayList<?>) unauthorised[2]).isEmpty());

            answer[0] = "<html>not the API</html>";
            Object[] unreadable = fetchAlbums(search("x", "album", 1));
            // A reply that is not JSON yields status "0" and an empty list.
            assertEquals("0", unreadable[0]);
            assertTrue(((ArrayList<?>) unreadable[2]).isEmpty());
        } finally {
            own.stop(0);
        }
    }
}
