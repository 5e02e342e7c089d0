package app.callback;

// Listener for detailed content information
public interface DetailListener {
    // Called when detail fetching begins
    void onStart();
    // Called when detail fetching completes, provides the fetched values
    void onResult(String streamId, String status, String statusCode, String title, String primaryColor);
}
