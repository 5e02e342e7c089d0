package app.callback;

// Listener for progress updates during long operations
// This interface handles progress updates and completion events
public interface ProgressListener {
    // Called to update the progress value
    void onProgress(int progress);
    // Called when the operation completes
    void onComplete();
}
