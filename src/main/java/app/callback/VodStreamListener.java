package app.callback;

import java.util.ArrayList;

import app.model.Artist;

// Listener for VOD (Video on Demand) stream-related operations
// This interface handles results from operations that return lists of VOD streams
public interface VodStreamListener {
    // Called when VOD stream loading begins
    void onStart();
    // Called when VOD stream loading completes, provides the status and list of VOD streams
    void onResult(String status, String statusCode, String primaryColor, ArrayList<Artist> list);
}
