package app.callback;

// Listener for operations that report a status and two text values
public interface ResultListener {
    // Called when the operation starts
    void onStart();
    // Called when the operation completes, provides status and message
    void onResult(String status, String message, String style);
}
