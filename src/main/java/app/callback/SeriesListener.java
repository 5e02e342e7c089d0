package app.callback;

import java.util.ArrayList;

import app.model.Song;

// Listener for series-related operations
// This interface handles results from operations that return lists of series
public interface SeriesListener {
    // Called when series loading begins
    void onStart();
    // Called when series loading completes, provides the status and list of series
    void onResult(String status, String statusCode, String primaryColor, ArrayList<Song> list);
}
