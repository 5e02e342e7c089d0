package app.callback;

import java.util.ArrayList;

import app.model.Comment;

// Listener for operations that return a list of comments
public interface GroupListener {
    // Called when loading begins
    void onStart();
    // Called when loading completes, provides the status and loaded list
    void onResult(String status, ArrayList<Comment> list);
}
