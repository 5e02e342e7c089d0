package fenvazo.tamilaudiopro.Utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore once each time the end of the list is approached, then waits for the item count
 * to grow before it can fire again.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 1;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotal = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // Sets the starting page index
    private int startingPage = 0;
    // The RecyclerView Layout manager object
    private LinearLayoutManager layoutManager;

    /**
     * Configure the scrolling event listener
     * @param layoutManager
     *  The layout manager of the RecyclerView
     */
    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        // Get the last visible item position from our linear layout view LayoutManager
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        // Get the total number of items in the RecyclerView dataset
        int totalItemCount = layoutManager.getItemCount();

        // Check if we need to reset page after it is sorted by filter/sorting
        if (totalItemCount < previousTotal) {
            // A shrinking count means the data was replaced, so paging restarts. With 0 items it
            // waits for the first load before it can fire.
            this.currentPage = this.startingPage;
            this.previousTotal = totalItemCount;
            if (totalItemCount == 0) { this.loading = true; }
        }

        // Check if we are still waiting for the last set of results to load
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // Check if we need to load some more results
        // I'm using a threshold value here which will trigger the loading!
        if (!loading && (totalItemCount <= (lastVisibleItemPosition + visibleThreshold))) {
            // We have scrolled to the end of the list
            currentPage++;
            // With 20 items and threshold 1, this fires once the position from
            // findLastVisibleItemPosition() reaches 19, since 20 <= 19 + 1.
            onLoadMore(currentPage, totalItemCount);
            // Set the loading variable because we are currently loading more
            loading = true;
        }
    }

    /**
     * Starts over for data that replaces the list (a new search): paging restarts and waits for
     * the new first page, whatever the old data left pending.
     */
    public void resetState() {
        this.currentPage = this.startingPage;
        this.previousTotal = 0;
        this.loading = true;
    }

    /**
     * page is 1 on the first call, since currentPage starts at 0 and is incremented before the
     * call.
     */
    public abstract void onLoadMore(int page, int totalItemsCount);
}
