package app.callback;

// Listener for error handling
// This interface handles error events during various operations
public interface ErrorListener {
    // Called when an error occurs, provides error code and message
    void onError(int errorCode, String errorMessage);
}
