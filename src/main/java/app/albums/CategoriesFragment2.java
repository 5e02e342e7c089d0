/*
 * Shows music categories in a three-column grid, fetched from the server one page at a time
 * through CategoryLoadTask, with a search filter, a scroll-to-top button and an error view that
 * offers a retry. loadCategories sends the current page number. A non-empty result is appended to
 * the categories list and the page counter advances. An empty result marks the end, so later
 * scroll-triggered loads send nothing. The first successful load builds the adapter, and loads
 * started by scrolling only notify it. The ErrorListener given to ActivityHelper opens
 * CategoryAlbumsFragment with the chosen category's id, name and image as arguments.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.odia.djremix.R;

import java.util.ArrayList;

import app.adapter.CategoryAdapter;
import app.callback.CategoryListener;
import app.callback.ErrorListener;
import app.helper.ActivityHelper;
import app.model.Category;
import app.task.CategoryLoadTask;
import fenvazo.tamilaudiopro.Activity.MainActivity;
import fenvazo.tamilaudiopro.Utils.EndlessScrollListener;
import fenvazo.tamilaudiopro.Utils.RecyclerItemClickListener;

public class CategoriesFragment2 extends Fragment {
    private RecyclerView categoryList;
    private CategoryAdapter adapter;
    private ProgressBar progressBar;
    private FrameLayout emptyContainer;
    private GridLayoutManager gridLayoutManager;
    private FloatingActionButton fab;
    private SearchView searchView;

    /**
     * Built in onCreateView. loadCategories, the item click handler and the ad banner all go
     * through it, so it must exist before the first load.
     */
    private ActivityHelper listController;
    /**
     * Holds every category received so far, in page order. The adapter is given this list, and
     * later pages are appended here before the existing adapter is notified.
     */
    private ArrayList<Category> categories;
    /**
     * Chooses which error layout updateEmptyView inflates. It is set before each call that can
     * reach the empty branch, and it is read only in that branch.
     */
    private String errorMessage;
    private Boolean loadingInProgress;
    /**
     * Next page to request, starting at 1. It advances only after a non-empty result, so a failed
     * or empty request is sent again with the same number.
     */
    private int page = 1;
    /**
     * Set once a page comes back empty. From then on, scroll-triggered loads only hide the
     * adapter's progress.
     */
    private Boolean reachedEnd = false;
    /**
     * False until the first scroll-triggered load. It decides whether refreshCategories builds a
     * new adapter or notifies the existing one, and no code here sets it back to false.
     */
    private Boolean reloading = false;

    /**
     * Attached to the search view in onCreateOptionsMenu. Here b returns false, and a filters the
     * adapter.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        //Query submitted
        @Override
        public boolean b(String query) {
            return false;
        }

        //Query text changed, filter the list
        @Override
        public boolean a(String newText) {
            // Nothing is filtered before the first result has built the adapter, or while the
            // search view is collapsed. searchView is set only once the options menu has been
            // created.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                try {
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops any items already in the menu, so only the items from menu_search remain.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // searchView stays null until this runs, which is why the query listener reads it only
        // after its adapter check.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        getFragmentManager();
        // The error argument is a position in the grid as shown (after filtering), so the
        // category comes from the adapter.
        listController = new ActivityHelper(getActivity(), new ErrorListener() {
            @Override
            public void onError(int error, String errorMsg) {
                final FragmentManager fManager = getFragmentManager();
                Fragment fragment = new CategoryAlbumsFragment();
                String fragmentTitle = getResources().getString(R.string.albums);
                // The albums title is compared with the search title. When they differ, one
                // popBackStack is queued per back stack entry (three for a stack of three) before
                // the new screen goes in.
                if (!getResources().getString(R.string.albums).equals(getString(R.string.search))) {
                    for (int i = 0; i < fManager.getBackStackEntryCount(); i++) {
                        fManager.popBackStack();
                    }
                }
                FragmentTransaction trans = fManager.beginTransaction();
                trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                Bundle bundle = new Bundle();
                bundle.putString("type", getString(R.string.category));
                // All three arguments come from the adapter's item at that position. The type
                // argument is set to the category string.
                bundle.putString("id", adapter.getItem(error).getId());
                bundle.putString("name", adapter.getItem(error).getName());
                bundle.putString("img", adapter.getItem(error).getImage());
                fragment.setArguments(bundle);
                // fragmentTitle is the albums string, so the hide-and-add branch runs only when
                // that string equals the search string. Otherwise the fragment in the container is
                // replaced and no back stack entry is added.
                if (fragmentTitle.equals(getString(R.string.search))) {
                    // Hides the fragment whose index equals the back stack size; with an empty
                    // stack that is index 0.
                    trans.hide(fManager.getFragments().get(fManager.getBackStackEntryCount()));
                    trans.add(R.id.fragment, fragment, fragmentTitle);
                    trans.addToBackStack(fragmentTitle);
                } else {
                    trans.replace(R.id.fragment, fragment, fragmentTitle);
                }
                trans.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(fragmentTitle);
            }
        });
        LinearLayout adLayout = view.findViewById(R.id.cat_adView);
        listController.showBannerAd(adLayout);
        // Created before loadCategories runs, because the load appends to this list and its
        // onStart checks the list's size.
        categories = new ArrayList<>();
        progressBar = view.findViewById(R.id.pb_cat);
        emptyContainer = view.findViewById(R.id.fl_empty);
        categoryList = view.findViewById(R.id.rv_cat);
        // Three columns per row. The span lookup below reads this count back from the manager.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //Footer takes the full row
                if (adapter.isFooter(position)) {
                    // getSpanCount returns 3 here, so a footer spans the whole row while each
                    // category takes one cell.
                    return gridLayoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        categoryList.setLayoutManager(gridLayoutManager);
        categoryList.setItemAnimator(new DefaultItemAnimator());
        // Declares that item changes do not alter the RecyclerView's own size.
        categoryList.setHasFixedSize(true);
        categoryList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View childView, final int position) {
                // Taps on the footer row are ignored. Any other position is passed to
                // listController along with an empty string.
                if (!adapter.isFooter(position)) listController.handleItemClick(position, "");
            }
        }));
        //Load More
        categoryList.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // loadCategories requests the fragment's page field, not this listener's page
                // parameter. Even with a zero delay, the load is posted to the current thread's
                // message queue, so it runs after this scroll callback returns.
                if (reachedEnd == false) {
                    //Adding a delay to start loading page
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // Set before loading, so that refreshCategories notifies the existing
                            // adapter instead of building a new one.
                            reloading = true;
                            loadCategories();
                        }
                    }, 0);
                } else {
                    // Once the end is reached, no request is sent and only the adapter's progress
                    // is hidden. Any exception from that call is printed and ignored.
                    try {
                        adapter.hideProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        fab = view.findViewById(R.id.fab);
        categoryList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // On every scroll event, fab.t is called once the first visible position is above
                // 6 (index 7 onward), and fab.l is called otherwise.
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
                categoryList.smoothScrollToPosition(0);
            }
        });
        // Called only after every view, the list and listController are assigned, because the
        // load's callbacks use all of them.
        loadCategories();
        // Enables the options menu so that onCreateOptionsMenu installs the search item.
        setHasOptionsMenu(true);
        return view;
    }

    private void loadCategories() {
        // With no network, no request is sent. The internet error is recorded, but updateEmptyView
        // swaps in its layout only while no categories are loaded.
        if (listController.isNetworkAvailable()) {
            // The page number is used twice: inside the API request built below and as the task's
            // execute argument.
            CategoryLoadTask categoryLoadTask = new CategoryLoadTask(
                    new CategoryListener() {
                        @Override
                        public void onStart() {
                            // Only the first load, when nothing is shown yet, hides the grid and
                            // empty view behind the spinner. Loads of later pages leave the grid
                            // visible.
                            if (categories.size() == 0) {
                                categories.clear();
                                emptyContainer.setVisibility(View.GONE);
                                categoryList.setVisibility(View.GONE);
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onResult(String status, String message, String msg, ArrayList<Category> result) {
                            // When getActivity() returns null, the result is dropped entirely and the
                            // spinner is left as it was.
                            if (getActivity() != null) {
                                // Status "1" is the only branch that reads the result; any other
                                // status shows the server error. Inside it, message "-1" raises
                                // the unauthorized-access dialog and adds no categories.
                                if (status.equals("1")) {
                                    if (message.equals("-1")) {
                                        listController.showErrorDialog(getString(R.string.error_unauth_access), msg);
                                    } else {
                                        if (result.size() != 0) {
                                            // For example, if page 1 returns 20 categories, the
                                            // counter becomes 2 and the next scroll load asks for
                                            // page 2.
                                            page = page + 1;
                                            categories.addAll(result);
                                            refreshCategories();
                                        } else {
                                            // An empty page ends paging. On the very first load
                                            // the adapter is still null, so hideProgress throws
                                            // and the catch absorbs it. The list is then empty,
                                            // and updateEmptyView shows the error view.
                                            reachedEnd = true;
                                            try {
                                                adapter.hideProgress();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            errorMessage = getString(R.string.err_no_songs_found);
                                            updateEmptyView();
                                        }
                                    }
                                } else {
                                    errorMessage = getString(R.string.err_server);
                                    updateEmptyView();
                                }
                                // Reached after success, an empty page, a server error and the
                                // unauthorized dialog alike, so the spinner is hidden in all four
                                // cases.
                                progressBar.setVisibility(View.GONE);
                                loadingInProgress = false;
                            }
                        }
                    }, listController.getApiRequest("cat_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)
            );
            categoryLoadTask.execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
        }
    }

    //Function to refresh category list
    private void refreshCategories() {
        // While reloading is false, each result builds a new adapter and updates the views. This
        // includes retries from the error view, which call loadCategories without setting
        // reloading.
        if (reloading == false) {
            adapter = new CategoryAdapter(getActivity(), categories);
            categoryList.setAdapter(adapter);
            updateEmptyView();
        } else {
            // Scroll-triggered pages only notify, so the grid keeps the same adapter.
            adapter.notifyDataSetChanged();
        }
    }

    //Function to update views based on categories loading status
    public void updateEmptyView() {
        // The grid shows whenever any category is loaded. Errors on later pages therefore leave it
        // on screen, and errorMessage is not read.
        if (categories.size() > 0) {
            categoryList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            categoryList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Old error views are removed so that repeated failures do not stack layouts inside
            // the container.
            emptyContainer.removeAllViews();
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View customView;
            // Only three messages have their own layouts. Any other message, such as the no-songs
            // text set after an empty page, is rewritten to the no-categories text and gets the
            // no-data layout.
            if (errorMessage.equals(getString(R.string.err_no_cat_found))) {
                customView = mInflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                customView = mInflater.inflate(R.layout.layout_err_internet, null);
            } else {
                if (errorMessage.equals(getString(R.string.err_server))) {
                    customView = mInflater.inflate(R.layout.layout_err_server, null);
                } else {
                    errorMessage = getString(R.string.err_no_cat_found);
                    customView = mInflater.inflate(R.layout.layout_err_nodata, null);
                }
            }
            TextView errorMsg = customView.findViewById(R.id.tv_empty_msg);
            errorMsg.setText(errorMessage);
            // Retry calls loadCategories with the page number unchanged, so the same page is
            // requested again.
            customView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadCategories();
                }
            });
            emptyContainer.addView(customView);
        }
    }
}
