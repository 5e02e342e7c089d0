package app.callback;

// Listener for count-related operations
// This interface handles results from operations that return count information
public interface CountListener {
    // Called when count fetching begins
    void onStart();
    // Called when count fetching completes, provides the status and count value
    void onResult(String success, String message, String totalCount, int totalPages);
}
