package app.callback;

import java.util.ArrayList;

import app.model.Album;

// Listener for live stream-related operations
// This interface handles results from operations that return lists of live streams
public interface LiveStreamListener {
    // Called when stream loading begins
    void onStart();
    // Called when stream loading completes, provides the status and list of streams
    void onResult(String status, String statusCode, String primaryColor, ArrayList<Album> list);
}
