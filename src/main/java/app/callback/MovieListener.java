package app.callback;

import java.util.ArrayList;

import app.model.Album;

// Listener for movie-related operations
// This interface handles results from operations that return lists of movies
public interface MovieListener {
    // Called when movie loading begins
    void onStart();
    // Called when movie loading completes, provides the status and list of movies
    void onResult(String status, String statusCode, String primaryColor, ArrayList<Album> list);
}
