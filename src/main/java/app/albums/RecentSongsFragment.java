/*
 * Lists recently played songs from a DownloadTracker in a vertical list that loads on a background
 * task, filters from a search field and has a button that scrolls back to the top. Tapping a song
 * starts PlayerService with a play action. AppState.searchQuery marks which source last filled the
 * shared AppState.playQueue: a tap rebuilds the queue from recentSongs only when that marker
 * differs from "recent", and each finished load clears the marker so that the next tap rebuilds.
 * The fragment registers with the event bus in L0 and unregisters in M0, and sticky Album events
 * refresh the rows.
 */
package app.albums;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import app.callback.ProgressListener;
import app.callback.ErrorListener;
import app.helper.ActivityHelper;
import app.model.Album;
import app.model.Song;
import app.security.AppState;
import fenvazo.tamilaudiopro.Activity.PlayerService;
import fenvazo.tamilaudiopro.Utils.DownloadTracker;
import fenvazo.tamilaudiopro.Utils.EventBusHolder;

public class RecentSongsFragment extends Fragment {

  private RecyclerView recentList;
  private FrameLayout emptyContainer;
  private SearchView searchView;
  private ProgressBar progressBar;
  private ActivityHelper itemAdapter;
  private FloatingActionButton fab;


  /**
   * Source of the recent songs; it is created in onCreateView before RecentLoadTask starts.
   */
  private DownloadTracker storeHelper;

  /**
   * Marker written to AppState.searchQuery once the shared play queue has been filled from this
   * list.
   */
  private String playSource = "recent";
  private SongAdapter recentAdapter;
  /**
   * Filled by RecentLoadTask and used both as the adapter's data and as the source of the play
   * queue.
   */
  private ArrayList<Song> recentSongs;

  SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
    // Query submitted: nothing to do
    @Override
    public boolean b(String s) {
      return false;
    }

    // Query text changed: filter the recent songs
    @Override
    public boolean a(String newText) {
      // recentAdapter exists only after a load that found songs, so searching an empty screen does
      // nothing.
      if (recentAdapter != null && !searchView.isIconified()) {
        recentAdapter.getFilter().filter(newText);
        try {
          recentAdapter.notifyDataSetChanged();
        } catch (Exception ee) {
          ee.printStackTrace();
        }
      }
      return true;
    }
  };

  @Override
  public void L0() {
    super.L0();
    EventBusHolder.getEventBus().register(this);
  }

  @Override
  public void M0() {

    EventBusHolder.getEventBus().unregister(this);
    super.M0();
  }


  public void updateEmptyState() {

    // The progress bar is hidden in both branches because this runs when a load has finished.
    if (recentSongs.size() > 0) {
      progressBar.setVisibility(View.GONE);
      recentList.setVisibility(View.VISIBLE);
      emptyContainer.setVisibility(View.GONE);
    } else {
      progressBar.setVisibility(View.GONE);
      recentList.setVisibility(View.GONE);
      emptyContainer.setVisibility(View.VISIBLE);
      emptyContainer.removeAllViews();
      // Unlike the other screens, no message text is set here, so whatever text the layout defines
      // is shown.
      View empty_view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_nodata, null);
      empty_view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
      emptyContainer.addView(empty_view);
    }
  }

  /**
   * Because it is sticky, an Album posted before registration is delivered when L0 registers;
   * removing it afterwards stops it being delivered again at the next registration. Only the rows
   * are refreshed, and the album itself is not read.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onEquilizerChange(Album newAlbum) {
    if (recentAdapter != null) recentAdapter.notifyDataSetChanged();
    EventBusHolder.getEventBus().removeStickyEvent(newAlbum);

  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    menu.clear();
    inflater.inflate(R.menu.menu_search, menu);
    MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
    searchView.setOnQueryTextListener(queryListener);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_recent_songs, container, false);
    setHasOptionsMenu(true);
    storeHelper = new DownloadTracker(getActivity());
    itemAdapter = new ActivityHelper(getActivity(), new ErrorListener() {
      @Override
      public void onError(int index, String msg) {
        AppState.isAdsEnabled = true;
        // Example: the first tap copies recentSongs into the queue and sets the marker to
        // "recent"; a second tap finds the marker unchanged and only moves currentIndex. If
        // another screen has changed the marker meanwhile, the queue is rebuilt.
        if (!AppState.searchQuery.equals(playSource)) {
          AppState.playQueue.clear();
          AppState.playQueue.addAll(recentSongs);
          AppState.searchQuery = playSource;
          AppState.isAutoPlayEnabled = true;
        }
        // The tapped position is used as the index into AppState.playQueue, which matches the song
        // only while the queue holds recentSongs in the same order.
        AppState.currentIndex = index;
        Intent playIntent = new Intent(getActivity(), PlayerService.class);
        playIntent.setAction("action.ACTION_PLAY");
        getActivity().startService(playIntent);
      }
    });
    recentSongs = new ArrayList<>();
    emptyContainer = view.findViewById(R.id.fl_empty);
    progressBar = view.findViewById(R.id.progressBar_recent);
    // Hidden until RecentLoadTask's onPreExecute shows it.
    progressBar.setVisibility(View.GONE);
    recentList = view.findViewById(R.id.rv_recent);
    final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
    recentList.setLayoutManager(llm);
    recentList.setItemAnimator(new DefaultItemAnimator());
    recentList.setHasFixedSize(true);
    recentList.setNestedScrollingEnabled(false);

    fab = view.findViewById(R.id.fab);

    recentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // fab.t() is called once the first visible row is past position 6 (for example 7), and
        // fab.l() is called otherwise.
        if (llm.findFirstVisibleItemPosition() > 6) {
          fab.t();

        } else {
          fab.l();
        }
      }
    });
    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        recentList.smoothScrollToPosition(0);
      }
    });


    // recentSongs is a new empty list at this point, so each new view loads the songs once without
    // duplicates.
    new RecentLoadTask().execute();

    return view;
  }


  class RecentLoadTask extends AsyncTask<String, String, String> {
    @Override
    protected String doInBackground(String... strings) {
      try {
        // AppState.pageLimit is passed to getRecentSongs along with true; any exception is
        // printed, and the list keeps whatever was added.
        recentSongs.addAll(storeHelper.getRecentSongs(true, AppState.pageLimit));
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      return null;
    }

    protected void onPostExecute(String result) {
      // The list was read afresh, perhaps in a new order: the next tap builds the queue from it.
      if (AppState.searchQuery.equals(playSource)) {
        AppState.searchQuery = "";
      }
      if (getActivity() != null) {
        // No adapter is made for an empty result, so the list stays without rows and
        // updateEmptyState shows the empty panel.
        if (recentSongs.size() != 0) {
          recentAdapter = new SongAdapter(getActivity(), recentSongs, new ProgressListener() {
            @Override
            public void onProgress(int index) {
              itemAdapter.handleItemClick(index, "");
            }

            @Override
            public void onComplete() {

            }
          }, "online");
          // This adapter is set only after the load, so rows appear all at once when the task
          // finishes.
          recentList.setAdapter(recentAdapter);
        }
        updateEmptyState();
      }
    }

    @Override
    protected void onPreExecute() {
      // Runs on the UI thread before doInBackground; updateEmptyState in onPostExecute hides the
      // progress bar again.
      progressBar.setVisibility(View.VISIBLE);
      super.onPreExecute();
    }
  }
}
