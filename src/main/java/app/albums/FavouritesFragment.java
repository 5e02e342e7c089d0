/*
 * Shows the user's favourite songs, read synchronously from DownloadTracker in onCreateView, in a
 * searchable list with a scroll-to-top button. Tapping a song loads the favourites into AppState's
 * play queue (unless the queue already holds them), sets the tapped index and starts PlayerService
 * with the play action. While registered on the event bus, a sticky Album event refreshes the rows
 * and is then removed.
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
import fenvazo.tamilaudiopro.Utils.DownloadTracker;
import fenvazo.tamilaudiopro.Utils.EventBusHolder;

public class FavouritesFragment extends Fragment {
    private RecyclerView songList;
    private SongAdapter adapter;
    private ProgressBar progressBar;
    private FrameLayout emptyContainer;
    private FloatingActionButton fab;
    private SearchView searchView;

    /**
     * Filled once in onCreateView. The adapter and the play queue are both given this list.
     */
    private ArrayList<Song> favourites;
    private ActivityHelper listController;
    /**
     * Written to AppState.searchQuery to tell whether the play queue already holds the favourites.
     */
    private String listType = "fav";

    //Search query listener to search song list
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        //Query submitted
        @Override
        public boolean b(String query) {
            return false;
        }

        //Query text changed, filter the list
        @Override
        public boolean a(String newText) {
            // Filtering waits until the adapter exists and the search view is expanded.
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

    //Register for events
    @Override
    public void L0() {
        super.L0();
        // Registers after the superclass call, while M0 unregisters before its superclass call.
        // The two must stay paired, because EventBus rejects registering the same subscriber
        // twice.
        EventBusHolder.getEventBus().register(this);
    }

    //Unregister from events
    @Override
    public void M0() {
        EventBusHolder.getEventBus().unregister(this);
        super.M0();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album album) {
        // A sticky Album posted before registration is delivered here on registering. Removing it
        // stops it from reaching the next registration.
        adapter.notifyDataSetChanged();
        EventBusHolder.getEventBus().removeStickyEvent(album);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops any items already in the menu, leaving only the search item, and attaches the
        // filter listener.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_download, container, false);
        // Used only to read the favourites once, so it stays a local variable.
        DownloadTracker songRepository = new DownloadTracker(getActivity());
        listController = new ActivityHelper(getActivity(), new ErrorListener() {
            @Override
            public void onError(int error, String errorMsg) {
                // isAdsEnabled is set here, while the downloads list clears it.
                AppState.isAdsEnabled = true;
                // When the queue already holds the favourites, only the index moves. For example,
                // a tap at 2 after playing from 0 keeps the queue and sets index 2.
                if (!AppState.searchQuery.equals(listType)) {
                    AppState.playQueue.clear();
                    AppState.playQueue.addAll(favourites);
                    AppState.searchQuery = listType;
                    AppState.isAutoPlayEnabled = true;
                }
                AppState.currentIndex = error;
                Intent i = new Intent(getActivity(), PlayerService.class);
                i.setAction("action.ACTION_PLAY");
                getActivity().startService(i);
            }
        });
        favourites = new ArrayList<>();
        // Read on the main thread, so the spinner is hidden right away below.
        favourites.addAll(songRepository.getFavourites());
        // The list was read afresh: the next tap builds the queue from it.
        if (AppState.searchQuery.equals(listType)) {
            AppState.searchQuery = "";
        }
        //Fragment View Initialization
        emptyContainer = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_song_by_cat);
        progressBar.setVisibility(View.GONE);
        //Song Recycler View
        songList = view.findViewById(R.id.rv_song_by_cat);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        // Turns off nested scrolling, so the list does not pass scroll gestures to an enclosing
        // scrolling parent.
        songList.setNestedScrollingEnabled(false);
        //Floating Action Button
        fab = view.findViewById(R.id.fab);
        songList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // On every scroll event, fab.t is called once the first visible position is above
                // 6, and fab.l is called otherwise.
                if (layoutManager.findFirstVisibleItemPosition() > 6) {
                    fab.t();
                } else {
                    fab.l();
                }
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songList.smoothScrollToPosition(0);
            }
        });
        // Mode "fav" is passed to the adapter. Taps come back through onProgress with the row
        // position and go on to listController.
        adapter = new SongAdapter(getActivity(), favourites, new ProgressListener() {
            @Override
            public void onProgress(int position) {
                listController.handleItemClick(position, "");
            }

            @Override
            public void onComplete() {
            }
        }, "fav");
        songList.setAdapter(adapter);
        // The empty state is decided once here; nothing in this class reads the favourites again.
        if (favourites.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            songList.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            songList.setVisibility(View.GONE);
            emptyContainer.removeAllViews();
            View customView;
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            customView = mInflater.inflate(R.layout.layout_err_nodata, null);
            // The no-data layout keeps its own text, since no message is set on it here, and its
            // retry button is hidden.
            customView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(customView);
        }
        setHasOptionsMenu(true);
        return view;
    }
}
