/*
 * Shows the albums of one artist, received as the "item" argument, in a two-column grid that
 * fetches more pages of the "artist_album_list" request as the user scrolls. onCreateView wires
 * the views and listeners and makes the first loadAlbums call. Each non-empty page raises page, is
 * appended to the shared albums list and goes through updateContent. Empty, failed or offline
 * loads set errorMessage and go through updateEmptyState. The noMoreData and refreshRequested
 * flags decide whether more pages are fetched and whether a new adapter is built. A search query
 * from the options menu hides this fragment and adds an AlbumSearchFragment over it.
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
import app.model.Artist;
import app.security.AppState;
import app.task.AlbumFetchTask;
import fenvazo.tamilaudiopro.Utils.AlbumOpener;
import fenvazo.tamilaudiopro.Utils.EndlessScrollListener;
import fenvazo.tamilaudiopro.Utils.RecyclerItemClickListener;

public class AlbumsByArtistFragment extends Fragment {

    private RecyclerView recyclerView;
    private AlbumAdapter3 albumAdapter;
    private ArrayList<Album> albums;
    private ProgressBar progressBar;
    private LinearLayout allSongsButton;
    private GridLayoutManager layoutManager;
    private TextView artistNameView;
    private FloatingActionButton fab;
    private Artist artist;
    /**
     * Number of the next page to request. It starts at 1 and grows only after a page with at least
     * one album, so a failed or empty request asks for the same page again.
     */
    private int page = 1;
    /**
     * Set once a page comes back empty. From then on, reaching the end of the list only hides the
     * adapter's progress footer and fetches nothing.
     */
    private Boolean noMoreData = false;
    /**
     * Stays false until the first scroll-triggered load and is never reset. While it is false,
     * updateContent builds a new adapter.
     */
    private Boolean refreshRequested = false;
    private ActivityHelper loader;
    private FrameLayout emptyContainer;
    /**
     * Text for the empty state, which updateEmptyState also compares against string resources to
     * choose the error layout.
     */
    private String errorMessage;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items that other menus put into this one, so only the search item
        // from menu_search remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // 9: show if room, collapsible action view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(this.searchListener);
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean a(String s) {
            // Returning false leaves this event to the SearchView's default handling.
            return false;
        }

        @Override
        public boolean b(String s) {
            // The query reaches the search fragment through AppState.searchText with only spaces
            // encoded, so "old hits" becomes "old%20hits"; every other character is passed
            // unchanged.
            AppState.searchText = s.replace(" ", "%20");
            Fragment fragment = new AlbumSearchFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // 4097: fragment open transition
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The search fragment is added over R.id.fragment while this one is only hidden, so
            // the list keeps its views. The back-stack entry lets Back remove the search and show
            // this list again.
            fragmentTransaction.hide(AlbumsByArtistFragment.this);
            fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.search_albums));
            fragmentTransaction.addToBackStack(getString(R.string.search_albums));
            fragmentTransaction.commit();
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_albums_by_art, container, false);

        // The listener gets a position and a tag. "" opens the album at that adapter position, and
        // "all" opens the artist itself. These match the tags the two click handlers below pass to
        // loader.handleItemClick. Any other tag does nothing.
        loader = new ActivityHelper( getActivity(), new ErrorListener() {
            @Override
            public void onError(final int postion, final String from) {
                switch (from) {
                    case "":
                        AlbumOpener.open(getActivity(), getString(R.string.albums), albumAdapter.getItem(postion).getId(), albumAdapter.getItem(postion).getName(), albumAdapter.getItem(postion).getImage());
                        break;
                    case "all":
                        AlbumOpener.open(getActivity(), getString(R.string.artist), artist.getId(), artist.getName(), artist.getImage());
                        break;
                }
            }
        });
        albums = new ArrayList<>();

        // The caller must supply an Artist under "item", as CategoriesFragment does. Missing
        // arguments or another type fail here.
        artist = (Artist) getArguments().getSerializable("item");
        progressBar = (ProgressBar) view.findViewById(R.id.pb_albums);
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        artistNameView = (TextView) view.findViewById(R.id.tv_artist);
        allSongsButton = (LinearLayout) view.findViewById(R.id.ll_artist_all_songs);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_albums);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        // A footer row spans both columns and each album takes one, so albums sit two per row. The
        // recycler only gets an adapter in updateContent, so albumAdapter is set by the time a
        // layout asks.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return albumAdapter.isFooterPosition(i) ? layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The recycler's own size does not depend on its contents, so adapter changes do not
        // re-measure it.
        recyclerView.setHasFixedSize(true);

        artistNameView.setText(artist.getName());

        allSongsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loader.handleItemClick(0,"all");
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View v, int i) {
                // Footer taps are ignored, so only real albums reach the "" branch of the
                // listener.
                if (!albumAdapter.isFooterPosition(i)) loader.handleItemClick(i,"");
            }
        }));

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int i, int total) {
                if (!noMoreData) {
                    // postDelayed with a delay of 0 runs the load on a later pass of the main
                    // thread's message queue, not inside the scroll callback.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshRequested = true;
                            loadAlbums();
                        }
                    }, 0);
                } else {
                    // albumAdapter is still null if no page has loaded yet, and the catch absorbs
                    // that as well as any failure in hideProgress.
                    try {
                        albumAdapter.hideProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        fab=(FloatingActionButton)view.findViewById(R.id.fab);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // From position 7 onward fab.t() is called, and up to position 6 fab.l() is
                // called. Tapping the button scrolls smoothly back to position 0.
                if (layoutManager.findFirstVisibleItemPosition() > 6)
                    fab.t();
                else
                    fab.l();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        });

        loadAlbums();

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        return view;

    }

    /**
     * Requests the current page of the artist's albums. The same page number goes both into the
     * request from getApiRequest and into execute. Without a network it goes straight to the
     * no-internet state. updateEmptyState shows that state only while no albums are held, so a
     * list already on screen stays visible.
     */
    private void loadAlbums() {
        if (loader.isNetworkAvailable()) {
            new AlbumFetchTask(new LiveStreamListener() {
                @Override
                public void onStart() {
                    // The full-screen spinner shows only on the first load. For later pages albums
                    // is non-empty and the grid stays visible.
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String success, String message, String error, ArrayList<Album> result) {

                    // Results that arrive after the fragment has left its activity are dropped,
                    // because getString and the views need it attached.
                    if (getActivity() != null) {
                        if (success.equals("1")) {
                            // Success "1" with message "-1" is treated as unauthorized access. The
                            // dialog shows, and page and albums stay unchanged.
                            if (message.equals("-1")) {
                                loader.showErrorDialog(getString(R.string.error_unauth_access), error);
                            } else if (result.size() != 0) {
                                // For example, page 1 returns ten albums, page becomes 2, and the
                                // next scroll to the end requests page 2.
                                page += 1;
                                albums.addAll(result);
                                updateContent();
                            } else {
                                // An empty page ends paging. If albums were already loaded,
                                // updateEmptyState keeps the list. Otherwise the empty-state view
                                // appears.
                                noMoreData = true;
                                try {
                                    albumAdapter.hideProgress();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                errorMessage = getString(R.string.err_no_songs_found);
                                updateEmptyState();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        // Reached for every outcome while attached, so the spinner never stays up
                        // after a response.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, loader.getApiRequest("artist_album_list", page, "", artist.getId(), "", "", "", "", "", "", "", "", "", "", "", "", "", null)
            ).execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }
    }

    private void updateContent() {
        // The first page installs a new AlbumAdapter3 over the shared albums list. Later pages are
        // already in that same list, so a data-changed notice is enough.
        if (!refreshRequested) {
            albumAdapter = new AlbumAdapter3(getActivity(), albums, true);
            recyclerView.setAdapter(albumAdapter);
            updateEmptyState();
        } else {
            albumAdapter.notifyDataSetChanged();
        }
    }

    public void updateEmptyState() {
        if (albums.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Removing the old views first keeps repeated calls from stacking error views in the
            // container.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View errorView;
            // The no-albums text gets the no-data layout, the no-internet text the internet
            // layout, and the server text the server layout. Any other text is replaced with the
            // no-albums text and shown with the no-data layout.
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                errorView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                errorView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (!errorMessage.equals(getString(R.string.err_server))) {
                errorMessage = getString(R.string.err_no_albums_found);
                errorView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else {
                errorView = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView msgView = (TextView) errorView.findViewById(R.id.tv_empty_msg);
            msgView.setText(errorMessage);
            // Retry calls loadAlbums with page unchanged, so the page that failed is requested
            // again.
            View retryView = errorView.findViewById(R.id.btn_empty_try);
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAlbums();
                }
            });

            emptyContainer.addView(errorView);
        }
    }

}
