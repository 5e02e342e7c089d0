/*
 * Shows a two-column grid of albums fetched page by page from the server, with a search box in the
 * options menu and an error panel when nothing can be shown. onCreateView wires up the grid, item
 * clicks, endless scrolling and a back-to-top button, then starts the first loadAlbums call.
 * loadAlbums sends an album_list request for the current pageNumber. Its result callback either
 * appends items to albums and calls updateAdapter, or sets errorMessage and calls showEmptyState.
 * The first page builds the adapter, later pages set isRefreshing and only notify it, and an empty
 * page sets endReached so scrolling stops requesting more. Submitting a search stores the query in
 * AppState and shows AlbumSearchFragment over this one.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.odia.djremix.R;

import java.util.ArrayList;

import app.adapter.AlbumAdapter3;
import app.callback.ErrorListener;
import app.callback.LiveStreamListener;
import app.helper.ActivityHelper;
import app.model.Album;
import app.security.AppState;
import app.task.AlbumFetchTask;
import fenvazo.tamilaudiopro.Utils.AlbumOpener;
import fenvazo.tamilaudiopro.Utils.EndlessScrollListener;
import fenvazo.tamilaudiopro.Utils.RecyclerItemClickListener;

public class AlbumsFragment extends Fragment {

    /**
     * Helper that supplies banner ads, the network check, item click handling, error dialogs and
     * the request handed to AlbumFetchTask; it is created in onCreateView, so loadAlbums cannot
     * run before that.
     */
    private ActivityHelper albumLoader;
    /**
     * Text shown by showEmptyState when albums is empty; its value also picks which error layout
     * is inflated, so it has to be set before that call.
     */
    private String errorMessage;
    private RecyclerView recyclerView;
    /**
     * Created only by updateAdapter on the first non-empty page and null until then.
     */
    private AlbumAdapter3 albumAdapter;
    /**
     * Every page received so far, appended in the order the pages arrived; the adapter is built
     * over this list.
     */
    private ArrayList<Album> albums;
    private ProgressBar progressBar;
    private FrameLayout emptyContainer;
    private GridLayoutManager gridLayoutManager;
    private FloatingActionButton fab;
    /**
     * Next page to request; it starts at 1 and grows by one only when a page returns items, so a
     * failed or empty reply asks for the same page again on retry.
     */
    private int pageNumber = 1;
    /**
     * isRefreshing turns true before every load started by scrolling, after which updateAdapter
     * notifies instead of rebuilding; endReached turns true on the first empty page and nothing
     * here resets it.
     */
    private Boolean isRefreshing = false, endReached = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        // When the helper reports an error for a clicked position, the album at that position is
        // opened directly with its id, name and image.
        albumLoader = new ActivityHelper(getActivity(), new ErrorListener() {
            @Override
            public void onError(int position, String id) {
                AlbumOpener.open(getActivity(), getString(R.string.albums), albumAdapter.getItem(position).getId(),
                        albumAdapter.getItem(position).getName(), albumAdapter.getItem(position).getImage());
            }
        });
        // banner ads
        LinearLayout bannerAdContainer = view.findViewById(R.id.album_adView);
        albumLoader.showBannerAd(bannerAdContainer);
        albums = new ArrayList<>();
        progressBar = view.findViewById(R.id.pb_albums);
        emptyContainer = view.findViewById(R.id.fl_empty);
        recyclerView = view.findViewById(R.id.rv_albums);
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer takes the full row (both columns), every other item takes one column.
                // This runs only at layout time, after an adapter is set.
                return albumAdapter.isFooterPosition(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Lets the RecyclerView skip re-measuring itself when items are added, since its size
        // comes from the layout and not from its content.
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps on the footer row are ignored; any other position goes to the helper with
                // an empty id.
                if (!albumAdapter.isFooterPosition(position)) albumLoader.handleItemClick(position, "");
            }
        }));
        // Called when scrolling nears the end of the grid; while endReached is false it loads the
        // next page, otherwise it only removes the adapter's loading footer.
        recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                if (!endReached) {
                    // A zero-delay post queues the load on this thread's message queue, so it runs
                    // after the current scroll callback returns rather than inside it.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            isRefreshing = true;
                            loadAlbums();
                        }
                    }, 0);
                } else {
                    // Any exception from hideProgress, including one caused by a null adapter, is
                    // printed and ignored.
                    try {
                        albumAdapter.hideProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // fab button
        fab = view.findViewById(R.id.fab);
        // The back-to-top button appears once the first visible position is above 6 (for example
        // item 7 at the top) and hides again nearer the top.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // cek posisi recyclerview
                if (gridLayoutManager.findFirstVisibleItemPosition() > 6)
                    fab.show();
                else
                    fab.hide();
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.smoothScrollToPosition(0);
            }
        });

        // load first page
        loadAlbums();
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Without a network connection nothing is requested and the internet error panel is shown;
     * otherwise an AlbumFetchTask fetches page pageNumber and reports back through onStart and
     * onResult.
     */
    private void loadAlbums() {
        if (albumLoader.isNetworkAvailable()) {
            // The same pageNumber is passed to getApiRequest and as the task's execute argument.
            new AlbumFetchTask(new LiveStreamListener() {
                @Override
                public void onStart() {
                    // Only the first load, while no albums are held, swaps the grid and error
                    // panel for the full-screen spinner; later pages leave the grid visible.
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String code, String message, ArrayList<Album> items) {
                    // When getActivity() returns null the whole result is dropped, and the spinner is not
                    // hidden either.
                    if (getActivity() != null) {
                        // Status "1" means success and any other status shows the server error
                        // panel; within success, code "-1" shows an unauthorized-access dialog
                        // with the server message and leaves albums unchanged.
                        if (status.equals("1")) {
                            if (code.equals("-1")) {
                                albumLoader.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                if (items.size() != 0) {
                                    // A non-empty page advances the counter, so after page 1
                                    // returns items the next request asks for page 2.
                                    pageNumber++;
                                    albums.addAll(items);
                                    updateAdapter();
                                } else {
                                    // An empty page marks the end. If earlier pages exist,
                                    // showEmptyState only keeps the grid visible. If this was the
                                    // first page and the no-songs text differs from the messages
                                    // compared there, showEmptyState replaces it with the
                                    // no-albums message and layout.
                                    endReached = true;
                                    // akana disable animation loading
                                    try {
                                        albumAdapter.hideProgress();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    errorMessage = getString(R.string.err_no_songs_found);
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Runs for every result that reaches this point, so the first-load spinner
                        // is hidden whatever the outcome.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, albumLoader.getApiRequest(
                    "album_list", pageNumber,
                    "", "", "", "",
                    "", "", "", "",
                    "", "", "", "",
                    "", "", "", null))
                    .execute(String.valueOf(pageNumber));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    /**
     * On the first load (isRefreshing false) the adapter is built over albums and attached, but
     * only when AppState.receiver's version equals AppState.appVersion; otherwise no adapter is
     * set. Loads started by scrolling only notify the existing adapter of the appended items.
     */
    private void updateAdapter() {
        if (!isRefreshing) {
            if (AppState.receiver.getVersion().equals(AppState.appVersion)) {
                albumAdapter = new AlbumAdapter3(getActivity(), albums, true);
                recyclerView.setAdapter(albumAdapter);
                // albums is non-empty here, so this only reveals the grid and hides the error
                // panel.
                showEmptyState();
            }
        } else {
            albumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With albums present it just shows the grid; otherwise it rebuilds the error panel from
     * errorMessage.
     */
    public void showEmptyState() {
        if (albums.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from stacking several error views in the
            // container.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View mView;
            // The internet and server messages get their own layouts; any other message is
            // rewritten to the no-albums text and uses the no-data layout.
            if (!errorMessage.equals(getString(R.string.err_no_albums_found))) {
                if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                    mView = inflater.inflate(R.layout.layout_err_internet, null);
                } else if (errorMessage.equals(getString(R.string.err_server))) {
                    mView = inflater.inflate(R.layout.layout_err_server, null);
                } else {
                    errorMessage = getString(R.string.err_no_albums_found);
                    mView = inflater.inflate(R.layout.layout_err_nodata, null);
                }
            } else {
                mView = inflater.inflate(R.layout.layout_err_nodata, null);
            }
            TextView emptyMsg = mView.findViewById(R.id.tv_empty_msg);
            emptyMsg.setText(errorMessage);
            // Retry calls loadAlbums again with the unchanged pageNumber.
            mView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAlbums();
                }
            });
            emptyContainer.addView(mView);
        }
    }


    // searchview
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the SearchView's default handling, so nothing is
            // filtered while typing.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Spaces become %20 before storing, so "old songs" is saved as "old%20songs".
            AppState.searchText = query.replace(" ", "%20");
            AlbumSearchFragment albumSearchFragment = new AlbumSearchFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // fragment open transition
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // This grid is hidden rather than replaced, and the transaction goes on the back
            // stack, so Back removes the search fragment and shows the grid again. Returning true
            // marks the query as handled.
            fragmentTransaction.hide(AlbumsFragment.this);
            fragmentTransaction.add(R.id.fragment, albumSearchFragment, getString(R.string.search_albums));
            fragmentTransaction.addToBackStack(getString(R.string.search_albums));
            fragmentTransaction.commit();
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes all existing items first, so only the search menu's items remain after
        // inflating.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The search item sits in the action bar when there is room, and its search view collapses
        // back into the icon.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

}
