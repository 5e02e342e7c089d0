/*
 * Lists artists in a three-column grid that loads more pages of the "artist_list" request as the
 * user scrolls, and opens an AlbumsByArtistFragment for a tapped artist. onCreateView sets up the
 * banner ad, the grid and its listeners, then makes the first loadCategories call. A non-empty
 * page advances page, joins the shared categories list and goes through showCategories. Empty,
 * failed or offline loads set errorMessage and go through updateEmptyState. noMoreData stops
 * paging after an empty page. Searching from the options menu hides this fragment under an
 * ArtistSearchFragment.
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

import java.io.Serializable;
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

public class CategoriesFragment extends Fragment {

    private RecyclerView recyclerView;
    private ArtAdapter categoryAdapter;
    private ArrayList<Artist> categories;
    private ProgressBar progressBar;
    private FloatingActionButton fab;
    private GridLayoutManager layoutManager;
    /**
     * Page to request next. It starts at 1 and rises only when a page returns artists, so an empty
     * or failed page is requested again with the same number.
     */
    private int page = 1;
    /**
     * Becomes true after an empty page. Further end-of-list scrolls then just hide the adapter's
     * progress footer.
     */
    private Boolean noMoreData = false;
    /**
     * Set by the first scroll-triggered load and never cleared. showCategories reads it to choose
     * between a new adapter and a refresh.
     */
    private Boolean refreshRequested = false;
    private ActivityHelper loader;
    private FrameLayout emptyContainer;
    /**
     * Message shown in the empty state. updateEmptyState also matches it against string resources
     * to choose a layout.
     */
    private String errorMessage;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu first leaves only the search item inflated from menu_search.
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
            // The query goes to ArtistSearchFragment via AppState.searchText, with spaces as "%20";
            // for example, "a b" becomes "a%20b".
            AppState.searchText = s.replace(" ", "%20");
            Fragment fragment = new ArtistSearchFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // 4097: fragment open transition
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hiding instead of replacing keeps this grid and its loaded pages. The back-stack
            // entry lets Back remove the search fragment and show the grid again.
            fragmentTransaction.hide(CategoriesFragment.this);
            fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.search_artist));
            fragmentTransaction.addToBackStack(getString(R.string.search_artist));
            fragmentTransaction.commit();
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        // The listener opens an artist's albums for any call and ignores the tag. The Artist at
        // that index of categories is passed under "item", the key AlbumsByArtistFragment reads.
        // The new fragment is added over this hidden one with a back-stack entry.
        loader = new ActivityHelper( getActivity(), new ErrorListener() {
            @Override
            public void onError(int postion, String from) {
                Fragment fragment = new AlbumsByArtistFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("item", (Serializable) categories.get(postion));
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(CategoriesFragment.this);
                fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.albums));
                fragmentTransaction.addToBackStack(getString(R.string.albums));
                // The title update that follows throws ClassCastException unless getActivity() returns a
                // MainActivity.
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        // The banner ad is placed in the cat_adView container, separate from the grid.
        LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.cat_adView);
        loader.showBannerAd(adContainer);

        categories = new ArrayList<>();

        progressBar = (ProgressBar) view.findViewById(R.id.pb_cat);
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_cat);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        // A footer row takes all three columns and each artist takes one, so artists sit three per
        // row. The recycler has no adapter until showCategories installs categoryAdapter, so it is
        // set before any layout asks.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                             @Override
                             public int getSpanSize(int i) {
                                 return categoryAdapter.isFooter(i) ? layoutManager.getSpanCount() : 1;
                             }
                         });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View v, int i) {
                // Footer taps are skipped, so the listener only gets positions of real artists.
                if (!categoryAdapter.isFooter(i)) loader.handleItemClick(i,"");
             }
        }));

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int i, int total) {
                if (!noMoreData) {
                    Handler handler = new Handler();
                    // The 0 delay moves the load to a later pass of the main thread's queue
                    // instead of running it inside onLoadMore.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshRequested = true;
                            loadCategories();
                        }
                    }, 0);
                } else {
                    // categoryAdapter is null if no page has arrived yet, and the catch absorbs
                    // that along with any hideProgress failure.
                    try {
                        categoryAdapter.hideProgress();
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
                // fab.t() is called once the first visible position passes 6, and fab.l() is
                // called otherwise. A tap scrolls smoothly back to position 0.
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

        // The first load requests page 1 while refreshRequested is false, so its result builds the
        // adapter.
        loadCategories();

        // Without this, onCreateOptionsMenu would not be called and the search item would not
        // appear.
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Fetches one page of artists. The current page goes both into getApiRequest and into execute.
     * With no network it sets the no-internet message, which is shown only if no artists are
     * loaded yet.
     */
    private void loadCategories() {
        if (loader.isNetworkAvailable()) {
            new ArtistListTask(new VodStreamListener() {
                @Override
                public void onStart() {
                    // The list is empty only on the first load, so the full-screen spinner shows
                    // just then. Later pages keep the grid on screen.
                    if (categories.size() == 0) {
                        categories.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String success, String message, String error, ArrayList<Artist> result) {

                    // Skips every UI step when the fragment is no longer attached, since getString
                    // and getActivity calls would fail.
                    if (getActivity() != null) {
                        if (success.equals("1")) {
                            // Success "1" with message "-1" shows the unauthorized-access dialog
                            // and leaves page and categories untouched.
                            if (message.equals("-1")) {
                                loader.showErrorDialog(getString(R.string.error_unauth_access), error);
                            } else if (result.size() != 0) {
                                // For example, a request for page 3 that returns twelve artists
                                // sets page to 4 and appends them after the earlier ones.
                                page += 1;
                                categories.addAll(result);
                                showCategories();
                            } else {
                                // An empty page stops paging for good. If artists were already
                                // shown, updateEmptyState keeps them. Otherwise the empty view
                                // appears.
                                noMoreData = true;

                                try {
                                    categoryAdapter.hideProgress();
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
                        // Runs after every attached outcome, hiding the spinner that onStart may
                        // have shown.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, loader.getApiRequest("artist_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null))
                    .execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }
    }

    private void showCategories() {
        // Setting a fresh adapter resets scrolling, so only the first load creates one. Later
        // pages call notifyDataSetChanged() on the existing one.
        if (!refreshRequested) {
            categoryAdapter = new ArtAdapter(getActivity(), categories);
            recyclerView.setAdapter(categoryAdapter);
            updateEmptyState();
        } else {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    public void updateEmptyState() {
        // Shows the grid whenever at least one artist is held. Otherwise it rebuilds the empty
        // view, after removeAllViews so repeated calls do not stack views.
        if (categories.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View errorView;
            // The no-artist text gets the no-data layout, the no-internet text the internet
            // layout, and the server text the server layout. Any other message is replaced by the
            // no-artist text and shown with the no-data layout.
            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {
                errorView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                errorView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (!errorMessage.equals(getString(R.string.err_server))) {
                errorMessage = getString(R.string.err_no_artist_found);
                errorView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else {
                errorView = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView msgView = (TextView) errorView.findViewById(R.id.tv_empty_msg);
            msgView.setText(errorMessage);
            // Retry reruns loadCategories with page unchanged, so the same page is requested
            // again.
            View retryView = errorView.findViewById(R.id.btn_empty_try);
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCategories();
                }
            });

            emptyContainer.addView(errorView);
        }
    }

}
