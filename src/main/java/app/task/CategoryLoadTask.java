package app.task;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.callback.CategoryListener;
import app.model.Category;
import okhttp3.RequestBody;

// Loads a page of categories (cat_list)
public class CategoryLoadTask extends ApiTask {

    private final CategoryListener listener;
    private final ArrayList<Category> items = new ArrayList<>();

    public CategoryLoadTask(CategoryListener listener, RequestBody body) {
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
        items.addAll(categories(json.optJSONArray("items")));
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
