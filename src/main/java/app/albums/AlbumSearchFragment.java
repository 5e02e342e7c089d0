/*
 * Shows album search results in a two-column grid and fetches further pages as the user scrolls.
 * loadAlbums builds a "song_search" request of type "album" from the current page and
 * AppState.searchText, then runs an AlbumFetchTask. Its listener appends each non-empty page to
 * albums and hands off to updateAdapter; empty, unauthorised or failed responses go to
 * showEmptyState or an error dialog instead. The scroll listener, the task callback and the search
 * listener share the page, refreshing and noMoreData fields. The first page builds the adapter,
 * later pages only notify it, an empty page stops paging, and a submitted query resets all of it
 * before loading again.
 */
package app.albums;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;

import java.util.ArrayList;

import app.adapter.AlbumAdapter3;
import app.callback.ErrorListener;
import app.callback.LiveStreamListener;
import app.helper.ActivityHelper;
import app.model.Album;
import app.security.AppState;
import app.task.AlbumFetchTask;
import fenvazo.tamilaudiopro.Activity.MainActivity;
import fenvazo.tamilaudiopro.Utils.AlbumOpener;
import fenvazo.tamilaudiopro.Utils.EndlessScrollListener;
import fenvazo.tamilaudiopro.Utils.RecyclerItemClickListener;

/**
 * Paged search results for albums. The query is read from AppState.searchText, and each non-empty
 * response raises page by one.
 */
public class AlbumSearchFragment extends Fragment {

    private RecyclerView recyclerView;
    private AlbumAdapter3 adapter;
    private ProgressBar progressBar;
    private ArrayList<Album> albums;
    private FrameLayout emptyContainer;
    private ActivityHelper presenter;
    /**
     * Text for the empty-state layout; showEmptyState also compares it against three known strings
     * to pick which layout to inflate.
     */
    private String errorMessage;
    /**
     * Next page to request: it starts at 1, rises by one for each non-empty response, and a new
     * search sets it back to 1.
     */
    private int page = 1;
    /**
     * Set once a response comes back with no items; after that, onLoadMore only hides the footer
     * progress and loads nothing until a new search clears it.
     */
    private Boolean noMoreData = false;
    /**
     * False until the scroll listener asks for another page. While it is false, updateAdapter
     * builds a new adapter; while it is true, updateAdapter only notifies the existing one.
     */
    private Boolean refreshing = false;
    private Boolean loading;
    /**
     * Kept so a new search can cancel a request still running for the previous query.
     */
    private AlbumFetchTask albumFetchTask;
    /**
     * Kept so a new search can call resetState on it.
     */
    private EndlessScrollListener scrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_albums, container, false);

        // onError receives an adapter position and opens the album at that position, passing its
        // id, name and image to AlbumOpener.
        presenter = new ActivityHelper(getActivity(), new ErrorListener() {
            @Override
            public void onError(int position, String message) {
                AlbumOpener.open(getActivity(), getString(R.string.albums),
                        adapter.getItem(position).getId(),
                        adapter.getItem(position).getName(),
                        adapter.getItem(position).getImage());
            }
        });

        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.search_albums));

        albums = new ArrayList<>();
        emptyContainer = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_albums);
        recyclerView = view.findViewById(R.id.rv_albums);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // The page argument from EndlessScrollListener is ignored; the fragment's own page field
        // decides what is requested.
        recyclerView.addOnScrollListener(scrollListener = new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                if(!noMoreData) {
                    // A zero delay posts the load as a later message on this thread's looper, so
                    // it runs after onLoadMore returns rather than inside the scroll callback.
                    // refreshing is set first so the result is appended to the existing adapter.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshing = true;
                            loadAlbums();
                        }
                    }, 0);
                }else {
                    // adapter is still null if no page has produced items yet; the catch absorbs
                    // that exception and any other thrown by hideProgress.
                    try {
                        adapter.hideProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps on the footer row are ignored; any other position goes to
                // presenter.handleItemClick.
                if (!adapter.isFooterPosition(position)) presenter.handleItemClick(position,"");
            }
        }));

        // The first page loads as soon as the view is built, using whatever AppState.searchText
        // holds at that moment.
        loadAlbums();
        // Without this, onCreateOptionsMenu is not called and the search field never gets this
        // fragment's listener.
        setHasOptionsMenu(true);
        return view;
    }

    private void loadAlbums() {
        // Without a network no request is made and the internet error layout is shown. Otherwise
        // the request captures page and AppState.searchText as they stand at call time.
        if (presenter.isNetworkAvailable()) {
            albumFetchTask = new AlbumFetchTask(new LiveStreamListener() {
                @Override
                public void onResult(String status, String message, String title, ArrayList<Album> items) {
                    // A result that arrives while getActivity() is null is dropped entirely, including the
                    // progress-bar reset below.
                    if(getActivity()!=null) {
                        // Status "1" with message "-1" shows the unauthorised-access dialog with
                        // the returned title. Any status other than "1" shows the server error
                        // layout.
                        if (status.equals("1")) {
                            if(message.equals("-1")){
                                presenter.showErrorDialog(getString(R.string.error_unauth_access),title);
                            }else{
                                if (items.size() != 0) {
                                    // Example: page 1 returns 20 items, so page becomes 2, albums
                                    // holds 20 entries, and the next scroll requests page 2.
                                    page=page+1;
                                    albums.addAll(items);
                                    updateAdapter();
                                } else {
                                    // An empty page ends paging until the next search.
                                    // showEmptyState shows an error layout only when albums is
                                    // also empty, so an empty second page leaves the loaded grid
                                    // on screen.
                                    noMoreData = true;
                                    try {
                                        adapter.hideProgress();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // If this text differs from all three strings tested in
                                    // showEmptyState, its else branch replaces it with the
                                    // no-albums text.
                                    errorMessage = getString(R.string.err_no_songs_found);
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Runs for every response that gets past the activity check, whether it
                        // succeeded or failed.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onStart() {
                    // The full-screen progress bar appears only while the list is empty (a first
                    // page); during paging the grid stays visible.
                    if(albums.size()==0) {
                        albums.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, presenter.getApiRequest("song_search",page,"","",AppState.searchText,"album","","","","","","","","","","","",null));

            albumFetchTask.execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    private void updateAdapter() {
        // refreshing is false for a first page or right after a new search, so a fresh
        // AlbumAdapter3 is built over albums and attached, and showEmptyState then reveals the
        // grid.
        if (!refreshing) {

            adapter = new AlbumAdapter3(getActivity(), albums,true);
            recyclerView.setAdapter(adapter);

            showEmptyState();
        } else {
            // Later pages were already added to albums, so notifying the current adapter is
            // enough.
            adapter.notifyDataSetChanged();
        }
    }

    public void showEmptyState() {
        // The list or an error layout is chosen only by whether albums is empty.
        if (albums.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);

            // The container is cleared first, so repeated calls replace the error layout instead
            // of stacking copies of it.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyLayout;

            // errorMessage must be set before any call with an empty list, or equals throws.
            // Example: a failed network check sets err_internet_not_conn, so layout_err_internet
            // is inflated.
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                emptyLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyLayout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyLayout = inflater.inflate(R.layout.layout_err_server, null);
            } else {
                errorMessage = getString(R.string.err_no_albums_found);
                emptyLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            }

            TextView textView = emptyLayout.findViewById(R.id.tv_empty_msg);
            textView.setText(errorMessage);

            emptyLayout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry reruns loadAlbums with page and the flags exactly as they are.
                    loadAlbums();
                }
            });

            emptyContainer.addView(emptyLayout);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Any items already in the menu are removed first, leaving only menu_search.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchViewItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        final SearchView searchView = (SearchView) searchViewItem.getActionView();

        searchView.setOnQueryTextListener(searchListener);

    }

    /**
     * Method a only returns false. Method b starts a new search when the network is available and
     * shows a short toast otherwise, and it returns true in both cases.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean a(String query) {
            return false;
        }

        @Override
        public boolean b(String query) {
            if (presenter.isNetworkAvailable()) {
                // A new search starts over: page 1, paging on again, and refreshing false so the
                // first result builds a new adapter.
                page = 1;
                refreshing = false;
                noMoreData = false;
                // A page still coming for the previous search is dropped, and paging waits for
                // the new first page.
                if (albumFetchTask != null) albumFetchTask.cancel(true);
                scrollListener.resetState();
                // Spaces become %20 before the text is stored, so "old songs" becomes
                // "old%20songs"; every other character is kept as typed. loadAlbums reads this
                // static field.
                AppState.searchText = query.replace(" ","%20");
                // Emptying the list makes onStart show the full-screen progress bar, and the new
                // results start from an empty list.
                albums.clear();
                if (adapter != null) {
                    try {
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                loadAlbums();
            }else{
                // Nothing is reset here, so the previous results stay on screen.
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn),Toast.LENGTH_SHORT).show();
            }

            return true;
        }
    };

}
