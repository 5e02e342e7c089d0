package app.callback;

// Listener for progress updates
public interface PercentListener {
    // Called when progress updates
    void onProgress(int progress);
}
