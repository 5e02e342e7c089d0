package app.callback;

import java.util.ArrayList;

import app.model.Category;

// Listener for category-related operations
// This interface handles results from operations that return lists of categories
public interface CategoryListener {
    // Called when category loading begins
    void onStart();
    // Called when category loading completes, provides the status and list of categories
    void onResult(String status, String statusCode, String primaryColor, ArrayList<Category> list);
}
