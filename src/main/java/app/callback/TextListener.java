package app.callback;

// Listener for text fetching operations
public interface TextListener {
    // Called when text fetching begins
    void onStart();
    // Called when text fetching completes, provides the status and text values
    void onResult(String status, String encryptedData, String message);
}
