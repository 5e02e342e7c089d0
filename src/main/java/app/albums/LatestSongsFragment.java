/*
 * Shows a snapshot of AppState.trendingItems in a list, filters it from a toolbar SearchView and
 * starts PlayerService for a chosen position. onCreateView builds the views, an ActivityHelper and
 * the songs list, then calls loadSongs, which copies the cache, binds a SongAdapter and lets
 * showEmptyState choose between the list and a no-data view. The adapter's ProgressListener
 * forwards a song id to ActivityHelper.handleItemClick. The ErrorListener given to that helper
 * fills the shared AppState play queue. The fragment is registered on the shared event bus only
 * between onStart and onStop.
 */
package app.albums;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.odia.djremix.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.adapter.SongAdapter;
import app.callback.ErrorListener;
import app.callback.ProgressListener;
import app.helper.ActivityHelper;
import app.model.Album;
import app.model.Song;
import app.security.AppState;
import fenvazo.tamilaudiopro.Activity.PlayerService;
import fenvazo.tamilaudiopro.Utils.EventBusHolder;

/**
 * Shows the cached trending songs, filters them from the toolbar search and offers a button that
 * scrolls back to the top.
 */
public class LatestSongsFragment extends Fragment {

    ProgressBar progressBar;
    /**
     * Key written to AppState.searchQuery when this screen fills the play queue, and compared on
     * each playback start to tell whether the queue already holds this list.
     */
    private String sortKey = "trend";
    private FrameLayout emptyContainer;
    private RecyclerView songList;
    private SongAdapter songAdapter;
    private SearchView searchView;
    private FloatingActionButton fab;
    private ActivityHelper apiClient;
    /**
     * Backing list for the adapter and the source onError copies into the play queue; created in
     * onCreateView before loadSongs runs.
     */
    private ArrayList<Song> songs;


    /**
     * Loads the cached song list into the list view.
     **/
    private void loadSongs() {
        // The cache is copied once per view creation. Later changes to AppState.trendingItems are
        // not shown until the view is rebuilt.
        songs.addAll(AppState.trendingItems);
        // An empty cache leaves songAdapter null, which queryListener and onEquilizerChange both
        // check before touching it.
        if(songs.size() != 0) {

            // Each row's callback passes only its song id, with an empty second argument, to
            // handleItemClick.
            songAdapter = new SongAdapter(getActivity(), songs, new ProgressListener() {
                @Override
                public void onProgress(int songId) {
                    apiClient.handleItemClick(songId,"");
                }

                @Override
                public void onComplete() {
                }
            },"online");

            // The list is only bound when the version check passes
            if(AppState.appVersion.equals(AppState.receiver.getVersion())) {
                songList.setAdapter(songAdapter);
            }
        }
        // Runs whether or not the cache had songs, so an empty cache shows the no-data view and a
        // filled one makes the list visible.
        showEmptyState();
    }

   
    @Override
    public void onStart() {
        super.onStart();
        EventBusHolder.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHolder.getEventBus().unregister(this);
        super.onStop();
    }

    /**
     * Chooses from songs.size() alone; in the empty case it rebuilds the container, and
     * removeAllViews keeps repeated calls from stacking one no-data view on another.
     */
    public void showEmptyState() {
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView msg = v.findViewById(R.id.tv_empty_msg);
            msg.setText(getString(R.string.err_no_songs_found));
            emptyContainer.addView(v);
        }
    }

    /**
     * Kept in a field so onCreateOptionsMenu can attach the same listener each time the menu is
     * rebuilt.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        // Filters only once an adapter exists and the SearchView is expanded, and returns true in
        // every case; searchView is assigned in onCreateOptionsMenu before this listener is
        // attached.
        @Override
        public boolean a(String newText) {
            if (songAdapter != null && !searchView.isIconified()) {
                songAdapter.getFilter().filter(newText);
                try {
                    // An exception from the refresh is printed rather than ending the filter call.
                    songAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public boolean b(String query) {
            return false;
        }
    };

    /**
     * Being sticky, an Album posted before onStart still arrives when register runs; after the
     * redraw the event is removed from the bus, so no later registration receives it again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album message) {
        if (songAdapter != null) songAdapter.notifyDataSetChanged();
        EventBusHolder.getEventBus().removeStickyEvent(message);
    }

    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Drops items added by the activity or other fragments, leaving only the search item in
        // the toolbar.
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        // COLLAPSE_ACTION_VIEW lets the search field fold back into its icon, the state the
        // isIconified check in queryListener tests.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search)
                ,MenuItem.SHOW_AS_ACTION_IF_ROOM
                        | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_latest, container, false);

        // Without this call onCreateOptionsMenu is never invoked and the search item never
        // appears.
        setHasOptionsMenu(true);

        // Starts playback of the current list from the selected position
        apiClient = new ActivityHelper(getActivity()
                , new ErrorListener() {
            @Override
            public void onError(int pos , String msg) {
                AppState.isAdsEnabled = Boolean.TRUE;
                // Same queue rule as the search screen, keyed by "trend" as Home's trending row
                // (the same list). The queue is replaced only when it came from another source.
                if(!AppState.searchQuery.equals(LatestSongsFragment.this.sortKey)) {
                    // Example: after playing from another screen, a tap at position 3 clears the
                    // queue, copies all songs, sets searchQuery to "trend" and currentIndex to 3;
                    // a later tap at position 5 keeps that queue and only moves currentIndex to 5.
                    AppState.playQueue.clear();
                    AppState.playQueue.addAll(songs);
                    AppState.searchQuery = sortKey;
                    AppState.isAutoPlayEnabled = Boolean.TRUE;
                }

                // Applied on every tap, whether or not the queue was replaced, before the
                // ACTION_PLAY intent reaches the service.
                AppState.currentIndex = pos;
                Intent serviceIntent = new Intent(getActivity(), PlayerService.class);
                serviceIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(serviceIntent);
            }
        });

        // Must exist before loadSongs fills it and before any tap lets onError copy it.
        songs          = new ArrayList<>();
        progressBar    = view.findViewById(R.id.pb_latest);
        songList       = view.findViewById(R.id.rv_latest);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        // Item changes are declared not to resize the list, and nested scrolling is turned off so
        // an enclosing scroll container does not take over the list's scrolling.
        songList.setHasFixedSize(true);
        songList.setNestedScrollingEnabled(false);

        // Add scroll listener to show / hide the FAB
        fab            = view.findViewById(R.id.fab);
        songList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with row 7 first on screen t() runs, while at row 6 or above l() runs,
                // so the switch happens between those two rows.
                if(layoutManager.findFirstVisibleItemPosition() > 6){
                    fab.t();
                }else {
                    fab.l();
                }
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                songList.smoothScrollToPosition(0);
            }
        });
        // Must be found before loadSongs, whose showEmptyState call writes into it.
        emptyContainer = view.findViewById(R.id.fl_empty);
        loadSongs();

        return view;
    }

}
