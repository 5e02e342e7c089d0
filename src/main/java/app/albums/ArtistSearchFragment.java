/*
 * Shows artist search results in a three-column grid, fetches further pages as the user scrolls,
 * and opens an artist's albums on tap. loadArtists builds a "song_search" request of type "artist"
 * from the current page and AppState.searchText, then runs an ArtistListTask. Its listener appends
 * each non-empty page to artists and hands off to updateAdapter; empty, unauthorised or failed
 * responses go to showEmptyState or an error dialog instead. The scroll listener, the task
 * callback and the search listener share the page, refreshing and noMoreData fields. A submitted
 * query resets them, cancels the running task and reloads from page 1.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;

import java.util.ArrayList;

import app.adapter.ArtAdapter;
import app.callback.ErrorListener;
import app.callback.VodStreamListener;
import app.helper.ActivityHelper;
import app.model.Artist;
import app.security.AppState;
import app.task.ArtistListTask;
import fenvazo.tamilaudiopro.Activity.MainActivity;
import fenvazo.tamilaudiopro.Utils.EndlessScrollListener;
import fenvazo.tamilaudiopro.Utils.RecyclerItemClickListener;

public class ArtistSearchFragment extends Fragment {

    private RecyclerView recyclerView;
    private ArtAdapter adapter;
    private ProgressBar progressBar;
    private ArrayList<Artist> artists;
    private FrameLayout emptyContainer;
    private ActivityHelper presenter;
    /**
     * Message shown in the empty-state layout; showEmptyState compares it against three strings to
     * pick which layout to inflate.
     */
    private String errorMessage;
    /**
     * Next page to request: 1 at the start and after each new search, plus one for each non-empty
     * response.
     */
    private int page = 1;
    /**
     * Becomes true after an empty response, and from then on scrolling only hides the footer
     * progress.
     */
    private Boolean noMoreData = false;
    /**
     * Chooses in updateAdapter between building a new adapter (false) and notifying the existing
     * one (true). Only the scroll listener sets it to true.
     */
    private Boolean refreshing = false;
    /**
     * Held so a new search can cancel a request still in flight for the old query.
     */
    private ArtistListTask categoryListTask;
    /**
     * Held so a new search can reset its paging state.
     */
    private EndlessScrollListener scrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        // onError takes a position, looks it up directly in artists, and passes that Artist under
        // the "item" key to a new AlbumsByArtistFragment.
        presenter = new ActivityHelper(getActivity(), new ErrorListener() {
            @Override
            public void onError(int position, String message) {
                Fragment f = new AlbumsByArtistFragment();
                Bundle args = new Bundle();
                args.putSerializable("item", artists.get(position));
                f.setArguments(args);

                // This fragment is hidden rather than replaced, and the transaction is added to
                // the back stack, so pressing back removes the albums fragment and shows this one
                // again with its list intact.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(ArtistSearchFragment.this);
                fragmentTransaction.add(R.id.fragment, f, getString(R.string.albums));
                fragmentTransaction.addToBackStack(getString(R.string.albums));
                fragmentTransaction.commit();

                ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.search_artist));

        artists = new ArrayList<>();
        emptyContainer = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_cat);
        recyclerView = view.findViewById(R.id.rv_cat);
        // Three columns per row, unlike the two used for album results.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(scrollListener = new EndlessScrollListener(gridLayoutManager) {
            // The page passed in by EndlessScrollListener is unused; the request uses this
            // fragment's page field.
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                if(!noMoreData) {
                    // Posting with zero delay defers loadArtists until after onLoadMore returns.
                    // refreshing is set just before the load so its result is appended rather than
                    // replacing the adapter.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshing = true;
                            loadArtists();
                        }
                    }, 0);

                }else {
                    // adapter is null when no page has returned items yet, and the catch swallows
                    // that exception.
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
                // Footer taps are skipped; other positions go to presenter.handleItemClick.
                if (!adapter.isFooter(position)) presenter.handleItemClick(position,"");
            }
        }));

        // The first load uses the current AppState.searchText, which may be left over from an
        // earlier search.
        loadArtists();
        // Needed for onCreateOptionsMenu to run and attach searchListener.
        setHasOptionsMenu(true);
        return view;
    }
    private void loadArtists() {
        // With no network, the internet error layout is shown and no task is created. Otherwise
        // the request takes the page and search text current at this call.
        if (presenter.isNetworkAvailable()) {
            categoryListTask = new ArtistListTask( new VodStreamListener() {
                @Override
                public void onResult(String status, String message, String title, ArrayList<Artist> items) {
                    // A result that arrives while getActivity() is null is dropped entirely, including the
                    // progress-bar reset below.
                    if(getActivity()!=null) {
                        // Status "1" with message "-1" opens the unauthorised-access dialog titled
                        // with the returned title; a status other than "1" shows the server error
                        // layout.
                        if (status.equals("1")) {
                            if(message.equals("-1")){
                                presenter.showErrorDialog(getString(R.string.error_unauth_access),title);
                            }else{
                                if (items.size() != 0) {
                                    // Example: page 2 returns 15 artists after 20 from page 1, so
                                    // page becomes 3 and artists holds 35 entries.
                                    page=page+1;
                                    artists.addAll(items);
                                    updateAdapter();
                                } else {
                                    // Paging stops until the next search. When artists already
                                    // holds earlier pages, showEmptyState keeps the grid visible
                                    // instead of an error.
                                    noMoreData = true;
                                    try {
                                        adapter.hideProgress();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // If this text matches none of the three strings
                                    // showEmptyState tests, its fallback branch swaps in the
                                    // no-artists text.
                                    errorMessage = getString(R.string.err_no_songs_found);
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Runs for each response that passes the activity check, on success or
                        // failure.
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {
                    // The full-screen progress bar shows only before the first items arrive; later
                    // pages load with the grid still visible.
                    if(artists.size()==0) {
                        artists.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            },presenter.getApiRequest("song_search",page,"","",AppState.searchText,"artist","","","","","","","","","","","",null));

            categoryListTask.execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    private void updateAdapter() {
        // A fresh ArtAdapter is built over artists for a first page or a new search, and
        // showEmptyState then makes the grid visible.
        if (!refreshing) {

            adapter = new ArtAdapter(getActivity(), artists);
            recyclerView.setAdapter(adapter);

                showEmptyState();
        } else {
            // Subsequent pages are already in artists, so notifying the adapter shows them.
            adapter.notifyDataSetChanged();
        }
    }

    public void showEmptyState() {
        // Whether artists is empty alone decides between the grid and an error layout.
        if (artists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);

            // Removing the old views first keeps repeated calls from stacking error layouts.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyLayout;

            // errorMessage must not be null when artists is empty. Any message other than the
            // three tested here falls back to the no-data layout with the no-artists text.
            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {
                emptyLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyLayout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyLayout = inflater.inflate(R.layout.layout_err_server, null);
            } else {
                errorMessage = getString(R.string.err_no_artist_found);
                emptyLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            }

            TextView textView = emptyLayout.findViewById(R.id.tv_empty_msg);
            textView.setText(errorMessage);

            emptyLayout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry calls loadArtists again with page and the flags as they are.
                    loadArtists();
                }
            });

            emptyContainer.addView(emptyLayout);
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu before inflating menu_search.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchViewItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        final SearchView searchView = (SearchView) searchViewItem.getActionView();

        searchView.setOnQueryTextListener(searchListener);

    }

    /**
     * Method a only returns false. Method b resets and reloads when the network is up and shows a
     * toast otherwise, returning true either way.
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
                if (categoryListTask != null) categoryListTask.cancel(true);
                scrollListener.resetState();
                // Each space is stored as %20, so "folk singer" becomes "folk%20singer"; no other
                // characters change. loadArtists reads this static field.
                AppState.searchText = query.replace(" ","%20");
                // With artists empty, onStart shows the full-screen progress bar, and the new
                // query's results begin from an empty list.
                artists.clear();
                if (adapter != null) {
                    try {
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                loadArtists();
            }else{
                // The old query's results and paging state are left untouched.
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn),Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };

}
