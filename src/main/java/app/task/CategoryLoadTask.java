/*
 * Fetches a page of categories, parsed from the items array by ApiTask::categories, for a
 * CategoryListener's onStart and onResult.
 */
package app.task;

import app.callback.CategoryListener;
import app.model.Category;
import okhttp3.RequestBody;

// Loads a page of categories (cat_list)
public class CategoryLoadTask extends ItemsTask<Category> {

    public CategoryLoadTask(CategoryListener listener, RequestBody body) {
        super(body, listener::onStart, listener::onResult, ApiTask::categories);
    }
}
