/*
 * Generic base for tasks whose answer is a single "items" array: the subclass supplies the start
 * callback, the result callback and the parser, usually as method references. Parsed entries
 * collect in items, which onPostExecute passes to the result callback along with status, message
 * and info.
 */
package app.task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.RequestBody;

/**
 * A backend call that answers one list, "items": the screen's listener hears onStart before the call and
 * onResult(status, message, info, items) after it.
 */
class ItemsTask<T> extends ApiTask {

    interface Result<T> {
        void onResult(String status, String message, String info, ArrayList<T> items);
    }

    interface Parser<T> {
        ArrayList<T> parse(JSONArray array) throws JSONException;
    }

    private final Runnable start;
    private final Result<T> result;
    private final Parser<T> parser;
    private final ArrayList<T> items = new ArrayList<>();

    ItemsTask(RequestBody body, Runnable start, Result<T> result, Parser<T> parser) {
        super(body);
        this.start = start;
        this.result = result;
        this.parser = parser;
    }

    @Override
    protected void onPreExecute() {
        start.run();
        super.onPreExecute();
    }

    @Override
    void read(JSONObject json) throws JSONException {
        // optJSONArray yields null when "items" is missing, and the parser gets that null as is.
        items.addAll(parser.parse(json.optJSONArray("items")));
    }

    @Override
    void clear() {
        items.clear();
    }

    @Override
    protected void onPostExecute(String answer) {
        // The callback receives the task's own items list.
        result.onResult(status, message, info, items);
        super.onPostExecute(answer);
    }
}
