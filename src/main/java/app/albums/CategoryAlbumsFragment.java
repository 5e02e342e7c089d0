/*
 * Lists the albums of one category in a two-column grid, loading more pages as the user scrolls.
 * onCreateView builds the grid, item clicks, endless scrolling and the back-to-top button, and
 * starts the first load. loadAlbums then sends cat_id_by_album with the current pageNumber.
 * Results pass through onResult into updateAdapter for new items, or into showEmptyState with an
 * errorMessage. The first page creates the adapter, pages requested by scrolling set isRefreshing
 * and only notify it, and an empty page sets endReached to stop further requests.
 */
package app.albums;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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

/**
 * Same paging grid as AlbumsFragment, but it requests cat_id_by_album with the value under "id"
 * from getArguments(). Adapter creation is gated on the app name instead of the version.
 */
public class CategoryAlbumsFragment extends Fragment {

    /**
     * Helper for ads, the network check, click handling, dialogs and building the request; it must
     * exist before loadAlbums runs.
     */
    private ActivityHelper albumLoader;
    private RecyclerView recyclerView;
    /**
     * Null until updateAdapter builds it on the first non-empty page.
     */
    private AlbumAdapter3 albumAdapter;
    private ArrayList<Album> albums;
    private ProgressBar progressBar;
    private FrameLayout emptyContainer;
    private GridLayoutManager gridLayoutManager;
    private FloatingActionButton fab;
    /**
     * Next page to request; it starts at 1 and grows only after a page that returned items.
     */
    private int pageNumber = 1;
    /**
     * isRefreshing switches updateAdapter from building the adapter to notifying it; endReached,
     * once set by an empty page, makes scrolling only hide the footer.
     */
    private Boolean isRefreshing = false, endReached = false;
    /**
     * Chooses both the text and the layout of the error panel in showEmptyState.
     */
    private String errorMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        albumLoader = new ActivityHelper(getActivity(), new ErrorListener() {
            @Override
            public void onError(int position, String id) {
                // On a helper error for a clicked position, the album at that position is opened
                // directly with its id, name and image.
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
                // The footer spans both columns, other items take one. This runs only at layout time,
                // after an adapter is set.
                return albumAdapter.isFooterPosition(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The grid's size does not depend on its items, so adding pages need not re-measure the
        // RecyclerView.
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The full-width footer row is not clickable; other positions go to the helper.
                if (!albumAdapter.isFooterPosition(position)) albumLoader.handleItemClick(position, "");
            }
        }));
        recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                if (!endReached) {
                    // A zero-delay post defers the load until the current scroll callback has
                    // returned.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            isRefreshing = true;
                            loadAlbums();
                        }
                    }, 0);
                } else {
                    // Failures here, including a null adapter before the first page, are printed
                    // and ignored.
                    try {
                        albumAdapter.hideProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // load first page
        loadAlbums();

        // fab button
        fab = view.findViewById(R.id.fab);
        // Shows the back-to-top button once the first visible position passes 6 and hides it
        // otherwise.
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
        // result is not used
        getArguments().getString("name");
        // Asks for options-menu callbacks, although this class overrides none of the menu methods.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * With no network it shows the internet error panel; otherwise it starts an AlbumFetchTask for
     * pageNumber and handles the reply in the listener below.
     */
    private void loadAlbums() {
        if (albumLoader.isNetworkAvailable()) {
            // The "id" argument is read from getArguments() on every request, so the arguments
            // must be present whenever a page is loaded.
            new AlbumFetchTask(new LiveStreamListener() {
                @Override
                public void onStart() {
                    // The full-screen spinner replaces the grid only while nothing has been loaded
                    // yet.
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String code, String message, ArrayList<Album> items) {
                    // When getActivity() returns null the result is dropped and the spinner stays as it was.
                    if (getActivity() != null) {
                        // Non-"1" status shows the server error panel; status "1" with code "-1"
                        // shows the unauthorized-access dialog and adds nothing.
                        if (status.equals("1")) {
                            if (code.equals("-1")) {
                                albumLoader.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                if (items.size() != 0) {
                                    // For example, when page 1 brings items the counter becomes 2,
                                    // and the next scroll load asks for page 2.
                                    pageNumber++;
                                    albums.addAll(items);
                                    updateAdapter();
                                } else {
                                    // Stops further page loads. With albums already shown,
                                    // showEmptyState keeps the grid; on an empty first page the
                                    // error panel appears.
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
                        // Hidden on every result that gets past the getActivity() check.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, albumLoader.getApiRequest(
                    "cat_id_by_album", pageNumber,
                    "", "", "", "",
                    getArguments().getString("id"), "", "", "",
                    "", "", "", "",
                    "", "", "", null))
                    .execute(String.valueOf(pageNumber));

        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    /**
     * The first page creates and attaches the adapter only when AppState.receiver's name equals
     * AppState.appName; pages loaded by scrolling just notify the existing adapter.
     */
    private void updateAdapter() {
        if (!isRefreshing) {
            if (AppState.receiver.getName().equals(AppState.appName)) {
                albumAdapter = new AlbumAdapter3(getActivity(), albums, true);
                recyclerView.setAdapter(albumAdapter);
                showEmptyState();
            }
        } else {
            albumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Non-empty albums means the grid is shown; otherwise the error panel is rebuilt for
     * errorMessage.
     */
    public void showEmptyState() {
        if (albums.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Removing the old panel first stops repeated calls from piling up error views.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View mView;
            // Only the internet and server messages have dedicated layouts; every other message
            // becomes the no-albums text with the no-data layout.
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
            // Retrying repeats the request for the current pageNumber.
            mView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAlbums();
                }
            });
            emptyContainer.addView(mView);
        }
    }
}
