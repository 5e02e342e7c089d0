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
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;

import java.util.ArrayList;

import app.adapter.SongAdapter;
import app.callback.ErrorListener;
import app.callback.ProgressListener;
import app.helper.ActivityHelper;
import app.model.Song;
import app.security.AppState;
import fenvazo.tamilaudiopro.Activity.PlayerService;
import fenvazo.tamilaudiopro.Utils.AlbumOpener;

/**
 * The device's songs, read from the media store the first time the page becomes visible. Tapping a
 * song plays this list.
 */
public class AllSongsTabFragment extends Fragment {

  private SearchView searchView;

  private SongAdapter songAdapter;

  private FrameLayout emptyContainer;
  private RecyclerView songList;
  private ProgressBar progressBar;
  private String emptyMessage = "";
  private ActivityHelper songController;
  private ArrayList<Song> songs = new ArrayList<>();
  /**
   * The AppState.searchQuery value while the play queue holds this list.
   */
  private String playSource = "device_songs";

  /**
   * Set once the load task starts, so becoming visible again does not start another one.
   */
  private Boolean loaded = false;

  SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
    // Query submitted: nothing to do
    @Override
    public boolean b(String s) {
      return false;
    }

    // Query text changed: filter the song list
    @Override
    public boolean a(String newText) {
      if (songAdapter != null && !searchView.isIconified()) {
        songAdapter.getFilter().filter(newText);
        try {
          songAdapter.notifyDataSetChanged();
        } catch (Exception ee) {
          ee.printStackTrace();
        }
      }
      return true;
    }
  };

  public static AllSongsTabFragment newInstance(int position) {
    return new AllSongsTabFragment();
  }

  private void setupAdapter() {
    if (songAdapter == null) {
      songAdapter = new SongAdapter(getActivity(), songs, new ProgressListener() {
        @Override
        public void onProgress(int index) {
          songController.handleItemClick(index, "");
        }

        @Override
        public void onComplete() {
        }
      }, "offline");
      songList.setAdapter(songAdapter);
      songAdapter.hideProgress();
    }
    updateEmptyState();
  }

  @Override
  public void F1(boolean isVisibleToUser) {
    // songList is non-null only after onCreateView, so the load never starts before the views
    // exist.
    if (isVisibleToUser && songList != null) {
      loadSongs();
    }
    super.F1(isVisibleToUser);
  }

  private void loadSongs() {
    if (!loaded) {
      loaded = true;
      new SongLoadTask(getActivity().getApplicationContext()).execute();
    }
  }

  public void updateEmptyState() {
    if (songs.size() > 0) {
      songList.setVisibility(View.VISIBLE);
      emptyContainer.setVisibility(View.GONE);
    } else {
      songList.setVisibility(View.GONE);
      emptyContainer.setVisibility(View.VISIBLE);
      emptyContainer.removeAllViews();
      View empty_view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_nodata, null);
      ((TextView) empty_view.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
      empty_view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
      emptyContainer.addView(empty_view);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    menu.clear();
    inflater.inflate(R.menu.menu_search, menu);
    MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
    searchView.setOnQueryTextListener(queryListener);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_all_songs, container, false);

    // The tapped song plays, with this list as the play queue.
    songController = new ActivityHelper(getActivity(), new ErrorListener() {
      @Override
      public void onError(int index, String msg) {
        AppState.isAdsEnabled = true;
        if (!AppState.searchQuery.equals(playSource)) {
          AppState.playQueue.clear();
          AppState.playQueue.addAll(songs);
          AppState.searchQuery = playSource;
          AppState.isAutoPlayEnabled = true;
        }
        AppState.currentIndex = index;
        Intent playIntent = new Intent(getActivity(), PlayerService.class);
        playIntent.setAction("action.ACTION_PLAY");
        getActivity().startService(playIntent);
      }
    });
    emptyMessage = getString(R.string.err_no_songs_found);

    progressBar = view.findViewById(R.id.pb_all_songs);
    emptyContainer = view.findViewById(R.id.fl_empty);
    songList = view.findViewById(R.id.rv_all_songs);
    songList.setLayoutManager(new LinearLayoutManager(getActivity()));
    songList.setItemAnimator(new DefaultItemAnimator());
    songList.setHasFixedSize(true);

    setHasOptionsMenu(true);
    // The first page of the music library is on screen at once.
    loadSongs();
    return view;
  }

  class SongLoadTask extends AsyncTask<String, String, ArrayList<Song>> {
    private final Context context;

    SongLoadTask(Context context) {
      this.context = context;
    }

    @Override
    protected ArrayList<Song> doInBackground(String... strings) {
      try {
        return AlbumOpener.loadDeviceSongs(context, null, null);
      } catch (Exception e) {
        e.printStackTrace();
        return new ArrayList<>();
      }
    }

    protected void onPostExecute(ArrayList<Song> result) {
      if (getActivity() != null) {
        songs.clear();
        songs.addAll(result);
        setupAdapter();
        progressBar.setVisibility(View.GONE);
      }
    }

    @Override
    protected void onPreExecute() {
      emptyContainer.setVisibility(View.GONE);
      songList.setVisibility(View.GONE);
      progressBar.setVisibility(View.VISIBLE);
      super.onPreExecute();
    }
  }
}
