/*
 * Lists the latest online songs vertically, fetching them page by page through LatestSongsTask and
 * appending each page to the songs list that the adapter wraps. onCreateView requests the first
 * page, and EndlessScrollListener requests later ones with reloading set, so setupAdapter only
 * notifies the existing adapter. page and allLoaded track the next page to ask for and when to
 * stop. AppState.searchQuery holding sortKey marks that the shared play queue was built from this
 * list; a tap fills that queue if needed and starts PlayerService at the tapped index. L0 and M0
 * register and unregister the fragment on the event bus for onEquilizerChange.
 */
package app.albums;

import android.content.Context;
import android.content.Intent;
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

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SongListAdapter;
import app.callback.ErrorListener;
import app.callback.ProgressListener;
import app.callback.SeriesListener;
import app.helper.ActivityHelper;
import app.model.Album;
import app.model.Song;
import app.security.AppState;
import app.task.LatestSongsTask;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.odia.djremix.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import fenvazo.tamilaudiopro.Activity.PlayerService;
import fenvazo.tamilaudiopro.Utils.EndlessScrollListener;
import fenvazo.tamilaudiopro.Utils.EventBusHolder;

public class LatestFragment extends Fragment
{
    private RecyclerView songsView;
    private SongListAdapter latestAdapter;
    private FrameLayout emptyContainer;
    private FloatingActionButton fab;

    private ProgressBar progressBar;
    private String emptyMessage;
    /**
     * Written into AppState.searchQuery when the play queue is filled from this list; comparing
     * against it tells whether the queue currently holds these songs.
     */
    private String sortKey = "lat";
    /**
     * Next page to request, starting at 1; only a non-empty result moves it forward.
     */
    private int page = 1;
    private SearchView searchView;
    /**
     * allLoaded stops scroll loading once TRUE. reloading becomes TRUE on the first scroll load
     * and is never set back here, so from then on setupAdapter only notifies.
     */
    private Boolean allLoaded, reloading;
    private ActivityHelper songController;
    private ArrayList<Song> songs;

    {
        // Both start FALSE so the first result builds a new adapter and scrolling may load more.
        reloading = allLoaded = Boolean.FALSE;
    }

    SearchView.OnQueryTextListener queryListener
            = new SearchView.OnQueryTextListener() {
        // Filters on each text change only while the search view is expanded and the adapter
        // exists.
        @Override
        public boolean a(String s) {
            //FILTER AS YOU TYPE
            if(latestAdapter != null && !searchView.isIconified())
            {
                latestAdapter.getFilter().filter(s);
                try {latestAdapter.notifyDataSetChanged();} catch (Exception e) {e.printStackTrace();}
            }
            return true;
        }

        @Override
        public boolean b(String s) {
            return false;
        }
    };

    // Load the next page of latest songs
    private void loadLatestSongs() {
        // Offline, no request is made; the internet error panel is shown instead, with retry.
        if(songController.isNetworkAvailable()) {
            new LatestSongsTask(new SeriesListener() {
                @Override
                public void onStart() {
                    // The spinner replaces the list only while no songs are held, i.e. for the
                    // first page; later pages leave the list on screen.
                    if(songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        songsView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String code, String msg, ArrayList<Song> result) {
                    // Stops here when getActivity() is null, so a late result touches no views.
                    if(getActivity() == null) return;
                    if (status.equals("1"))
                    {
                        if(code.equals("-1"))
                            songController.showErrorDialog(getString(R.string.error_unauth_access), msg);
                        else
                        {
                            if(result.size() != 0 )
                            {
                                songs.addAll(result);
                                // On a scroll load, when the play queue already came from this
                                // list, the queue is rebuilt from all songs so it includes the new
                                // page, and an Album event is posted for subscribers such as
                                // onEquilizerChange.
                                if(reloading && AppState.searchQuery.equals(sortKey))
                                {
                                    AppState.playQueue.clear();
                                    AppState.playQueue.addAll(songs);
                                    try {EventBusHolder.getEventBus().post(new Album("", "", "", "", ""));} catch (Exception e) {e.printStackTrace();}
                                }
                                // page counts 1, 2, 3, 4, 5. Results for pages 1 to 4 advance it,
                                // and the result for page 5 ends paging; each page is shown.
                                if(page == 5) allLoaded = Boolean.TRUE;
                                else {
                                    page++;
                                }
                                // Called after page has moved: first builds the adapter, later
                                // ones only notify it.
                                setupAdapter();
                            }
                            else
                            {
                                // An empty page ends paging. If songs already has rows,
                                // updateEmptyState keeps the list; otherwise the no-songs panel
                                // appears.
                                allLoaded = Boolean.TRUE;
                                // latestAdapter is still null when the very first page is empty;
                                // the try then only prints the exception.
                                try {latestAdapter.hideProgress();} catch (Exception e){e.printStackTrace();}
                                emptyMessage = getString(R.string.err_no_songs_found);
                                updateEmptyState();
                            }
                        }
                    }
                    else
                    {
                        // Neither page nor allLoaded changes, so retry or the next scroll asks for
                        // the same page again.
                        emptyMessage = getString(R.string.err_server);
                        updateEmptyState();
                    }
                    // Runs for every outcome that gets past the activity check, including the
                    // unauthorized dialog.
                    progressBar.setVisibility(View.GONE);
                }
            }, songController.getApiRequest("latest", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        }
        else {
            emptyMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }
    }

    // Setup adapter
    private void setupAdapter()
    {
        // With reloading FALSE a new adapter is built over songs, whose onProgress passes taps to
        // the helper. With reloading TRUE the existing adapter is notified of the appended rows.
        if(!reloading)
        {
            latestAdapter = new SongListAdapter(getActivity(), songs, new ProgressListener() {
                @Override
                public void onProgress(int position) {
                    songController.handleItemClick(position, "");
                }

                @Override
                public void onComplete() {

                }
            }, "online");
            // The adapter is attached only when AppState.appVersion equals the receiver's version;
            // otherwise the list view has no adapter, though updateEmptyState still runs.
            if(AppState.appVersion.equals(AppState.receiver.getVersion()))
                songsView.setAdapter(latestAdapter);
            updateEmptyState();
        }
        else
            latestAdapter.notifyDataSetChanged();
    }

    @Override
    public void L0() {
        super.L0();
        // The subscriber is sticky, so registering also delivers the last sticky Album event, if
        // one is held.
        EventBusHolder.getEventBus().register(this);
    }

    @Override
    public void M0() {
        // Unregistered before super so no event reaches the fragment past this point.
        EventBusHolder.getEventBus().unregister(this);
        super.M0();
    }

    /**
     * With rows, the list shows. Otherwise the panel layout is chosen by comparing emptyMessage
     * with the no-songs, internet and server strings; any other message falls back to the no-songs
     * text and layout.
     */
    public void updateEmptyState()
    {
        if (songs.size() > 0) {
            songsView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songsView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView;
            if (emptyMessage.equals(getString(R.string.err_no_songs_found)))
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            else {

                if (emptyMessage.equals(getString(R.string.err_internet_not_conn)))
                    emptyView = inflater.inflate(R.layout.layout_err_internet, null);
                else {
                    if (emptyMessage.equals(getString(R.string.err_server)))
                        emptyView = inflater.inflate(R.layout.layout_err_server, null);
                    else {
                        emptyMessage = getString(R.string.err_no_songs_found);
                        emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
                    }
                }
            }
            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            // Retry asks for the same page again: page advances only on a non-empty answer.
            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadLatestSongs();
                }
            });
            emptyContainer.addView(emptyView);
        }
    }


    // Refresh the list when a sticky album event arrives
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album album) {
        // The adapter is null until the first page arrives, hence the check; removing the sticky
        // event keeps it from being delivered again on the next registration.
        if (latestAdapter != null) latestAdapter.notifyDataSetChanged();
        EventBusHolder.getEventBus().removeStickyEvent(album);
    }

    // Search View
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu before inflating the search action.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_latest, parent, false);
        setHasOptionsMenu(true);
        songController = new ActivityHelper(getActivity(), new ErrorListener() {
            @Override
            public void onError(int position, String msg) {
                AppState.isAdsEnabled = Boolean.TRUE;
                // The queue is rebuilt only when it doesn't already come from this list, so
                // repeated taps here keep the current queue and only change the index.
                if(!AppState.searchQuery.equals(sortKey))
                {
                    AppState.playQueue.clear();
                    AppState.playQueue.addAll(songs);
                    AppState.searchQuery = sortKey;
                    AppState.isAutoPlayEnabled = Boolean.TRUE;
                }
                // The position indexes AppState.playQueue, which matches songs only when the
                // queue was built from this list.
                AppState.currentIndex = position;
                // PlayerService is started with the play action; it plays AppState.currentIndex
                // from the shared queue.
                Intent playIntent = new Intent(getActivity(), PlayerService.class);
                playIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(playIntent);
            }
        });
        // songs is created here, so every load and empty-state check must come after this line;
        // the first load runs at the end of this method.
        songs = new ArrayList<>();
        progressBar = view.findViewById(R.id.pb_latest);
        songsView = view.findViewById(R.id.rv_latest);
        LinearLayoutManager  layoutManager = new LinearLayoutManager(getActivity());
        songsView.setLayoutManager(layoutManager);
        songsView.setItemAnimator(new DefaultItemAnimator());
        songsView.setHasFixedSize(true);
        songsView.setNestedScrollingEnabled(false);
        emptyContainer = view.findViewById(R.id.fl_empty);
        // Load more songs on scrolling
        songsView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if(!(allLoaded))
                {
                    // Posting with zero delay runs the load on a later main-loop pass, after this
                    // scroll callback has returned.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Set before the load so its result notifies the existing adapter
                            // instead of replacing it.
                            reloading = Boolean.TRUE;
                            loadLatestSongs();
                        }
                    }, 0);
                }
                else {
                    // Once paging has ended, a further scroll just hides the adapter's progress
                    // footer.
                    try {latestAdapter.hideProgress();} catch (Exception e){e.printStackTrace();}
                }
            }
        });
        fab = view.findViewById(R.id.fab);
        songsView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // When the first visible index is 7 or more, t is called on the button; otherwise
                // l.
                if(layoutManager.findFirstVisibleItemPosition() > 6)
                    fab.t();
                else
                    fab.l();
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                songsView.smoothScrollToPosition(0);
            }
        });
        loadLatestSongs();
        return view;
    }
}
