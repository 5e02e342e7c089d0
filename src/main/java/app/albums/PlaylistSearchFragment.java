/*
 * Shows playlists in a two-column grid, fetches further pages on scroll, and filters the loaded
 * items from the search field. loadPlaylists sends a "playlist" request for the current page
 * through a PlaylistSearchTask. Its listener appends each non-empty page to playlists and calls
 * updateAdapter; empty or failed responses go to showEmptyState or an error dialog. The page,
 * refreshing and noMoreData fields are shared with the scroll listener in the same way as in the
 * other search screens, but nothing here resets them. A floating button takes the grid back to the
 * top once the user has scrolled past the first rows.
 */
package app.albums;

import android.os.Bundle;
import android.os.Handler;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.odia.djremix.R;

import java.util.ArrayList;

import app.adapter.AlbumAdapter4;
import app.callback.ErrorListener;
import app.callback.MovieListener;
import app.helper.ActivityHelper;
import app.model.Album;
import app.security.AppState;
import app.task.PlaylistSearchTask;
import fenvazo.tamilaudiopro.Utils.AlbumOpener;
import fenvazo.tamilaudiopro.Utils.EndlessScrollListener;
import fenvazo.tamilaudiopro.Utils.RecyclerItemClickListener;

public class PlaylistSearchFragment extends Fragment {

    private RecyclerView recyclerView;
    private AlbumAdapter4 adapter;
    private ProgressBar progressBar;
    private ArrayList<Album> playlists;
    private FrameLayout emptyContainer;
    private ActivityHelper presenter;
    /**
     * Kept as a field so the span lookup and the scroll listener can read the span count and the
     * first visible position.
     */
    private GridLayoutManager gridLayoutManager;
    private String errorMessage;
    private int page = 1;
    private Boolean noMoreData = false;
    private Boolean refreshing = false;
    /**
     * Kept so the filter can check whether the search field is iconified.
     */
    private SearchView searchView;
    private FloatingActionButton fab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_albums, container, false);

        presenter = new ActivityHelper(getActivity(), new ErrorListener() {
            @Override
            public void onError(int position, String message) {
                // onError opens the Album returned by adapter.getAlbum for the position through
                // AlbumOpener.openPlaylist.
                AlbumOpener.openPlaylist(getActivity(), getString(R.string.playlist),
                        adapter.getAlbum(position));
            }
        });

        playlists = new ArrayList<>();
        emptyContainer = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_albums);
        recyclerView = view.findViewById(R.id.rv_albums);
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // With a span count of 2, the footer row takes both columns and every other row takes one,
        // so 5 playlists fill three rows and the footer sits on a row of its own.
        gridLayoutManager
                .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                    // Full-span items take the whole row
                    @Override
                    public int getSpanSize(int position) {
                        return adapter.isFooter(position) ? gridLayoutManager.getSpanCount() : 1;
                    }
                });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Footer positions are ignored; others go to presenter.handleItemClick.
                if (!adapter.isFooter(position)) presenter.handleItemClick(position, "");
            }
        }));

        recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                if (!noMoreData) {
                    // Zero delay runs loadPlaylists after onLoadMore returns. refreshing is set
                    // first so the result only notifies the existing adapter.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshing = true;
                            loadPlaylists();
                        }
                    }, 0);
                } else {
                    // Before any page has produced items, adapter is null and the catch absorbs
                    // the exception.
                    try {
                        adapter.hideProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        fab = view.findViewById(R.id.fab);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This check runs on every scroll event: first visible positions of 7 and beyond
                // call fab.t(), and positions 0 to 6 call fab.l().
                if (gridLayoutManager.findFirstVisibleItemPosition() > 6) {
                    fab.t();
                } else {
                    fab.l();
                }
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls back to the first item smoothly rather than jumping.
                recyclerView.smoothScrollToPosition(0);
            }
        });

        loadPlaylists();
        setHasOptionsMenu(true);
        return view;
    }

    private void loadPlaylists() {
        // Without a network, only the internet error layout is shown.
        if (presenter.isNetworkAvailable()) {
            // The request passes "playlist" and page with every other text argument empty, so
            // AppState.searchText is not part of it.
            PlaylistSearchTask playlistFetchTask = new PlaylistSearchTask(new MovieListener() {
                @Override
                public void onResult(String status, String message, String title, ArrayList<Album> items) {
                    // A result that arrives while getActivity() is null is dropped entirely, including the
                    // progress-bar reset below.
                    if (getActivity() != null) {
                        // Status "1" with message "-1" shows the unauthorised-access dialog; a
                        // status other than "1" shows the server error layout.
                        if (status.equals("1")) {
                            if (message.equals("-1")) {
                                presenter.showErrorDialog(getString(R.string.error_unauth_access), title);
                            } else {
                                if (items.size() != 0) {
                                    // Example: page 1 returns 10 playlists, so page becomes 2 and
                                    // the next scroll asks for page 2.
                                    page = page + 1;
                                    playlists.addAll(items);
                                    updateAdapter();
                                } else {
                                    // Paging stops for the life of this view, since nothing sets
                                    // noMoreData back to false. Loaded items stay on screen
                                    // because showEmptyState only shows an error when playlists is
                                    // empty.
                                    noMoreData = true;
                                    errorMessage = getString(R.string.err_no_playlist_found);
                                    try {
                                        adapter.hideProgress();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Hidden after every response that passes the activity check.
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {
                    // The full-screen progress bar appears only while no playlists are loaded.
                    if (playlists.size() == 0) {
                        playlists.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, presenter.getApiRequest("playlist", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));

            // The current page goes both into the request and, as text, into execute.
            playlistFetchTask.execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    private void updateAdapter() {
        // A new AlbumAdapter4 is built only on the first page or while refreshing is still false;
        // once scrolling sets it true, later pages only notify.
        if (!refreshing) {

            adapter = new AlbumAdapter4(getActivity(), playlists);
            // The adapter is only attached when the stored values match
            if (AppState.appVersion.equals(AppState.receiver.getVersion())) {
                recyclerView.setAdapter(adapter);
            }

            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void showEmptyState() {
        // The empty state depends only on whether playlists is empty.
        if (playlists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);

            // The container is emptied first so that retries don't add duplicate layouts.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyLayout;

            // errorMessage must be set before any call with an empty list. Any message other than
            // the three tested here falls back to the no-data layout with the no-playlist text.
            if (errorMessage.equals(getString(R.string.err_no_playlist_found))) {
                emptyLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyLayout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyLayout = inflater.inflate(R.layout.layout_err_server, null);
            } else {
                errorMessage = getString(R.string.err_no_playlist_found);
                emptyLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            }

            TextView textView = emptyLayout.findViewById(R.id.tv_empty_msg);
            textView.setText(errorMessage);

            emptyLayout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry reloads with the current page and flags.
                    loadPlaylists();
                }
            });

            emptyContainer.addView(emptyLayout);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Existing menu items are cleared before menu_search is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchViewItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) searchViewItem.getActionView();

        searchView.setOnQueryTextListener(searchListener);

    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean a(String query) {
            // Filters only after the first non-empty page has created adapter. When searchView.isIconified()
            // is true, the text is ignored.
            if (adapter != null && !searchView.isIconified()) {
                // The filter works only on items already loaded and sends no request.
                adapter.getFilter().filter(query);

                try {
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Returns true whether or not the text was applied to the filter.
            return true;
        }

        @Override
        public boolean b(String query) {
            // Method b does nothing, so new requests here come only from the first load, paging
            // and the retry button.
            return false;
        }
    };
}
