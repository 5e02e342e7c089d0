/*
 * Lists the artists in the device's media store in a three-column grid, with search filtering and
 * an empty-state panel. When F1 is called with true after the view exists and nothing is loaded
 * yet, ArtistLoadTask shows the progress bar, queries the media store on a background thread only
 * if the shared AppState.vodCategories list is still empty, and then builds the adapter over that
 * shared list. Because the list is static shared state, a list already filled by an earlier
 * instance is shown again without a new query. Grid taps go through ActivityHelper, whose
 * ErrorListener opens the song list of the tapped artist.
 */
package app.albums;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;

import app.adapter.ArtistAdapter2;
import app.callback.ErrorListener;
import app.helper.ActivityHelper;
import app.model.Artist;
import app.security.AppState;
import fenvazo.tamilaudiopro.Utils.AlbumOpener;
import fenvazo.tamilaudiopro.Utils.RecyclerItemClickListener;

public class ArtistsFragment extends Fragment {

  private SearchView searchView;


  private ArtistAdapter2 artistAdapter;



  private FrameLayout emptyContainer;
  private RecyclerView artistList;
  private ProgressBar progressBar;
  /**
   * Filled from a string resource in onCreateView and shown in the empty panel when no artists
   * exist.
   */
  private String emptyMessage = "";
  /**
   * Despite its name this is an ActivityHelper: grid taps are passed to it, and the ErrorListener
   * given to it in onCreateView opens the artist.
   */
  private ActivityHelper categoryAdapter;

  /**
   * Set to true once setupAdapter has built the adapter, which stops F1 from starting further load
   * tasks.
   */
  private Boolean loaded = false;




  SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
    // Query submitted: nothing to do
    @Override
    public boolean b(String s) {
      return false;
    }

    // Query text changed: filter the artist list
    @Override
    public boolean a(String newText) {
      // searchView is assigned in onCreateOptionsMenu before this listener is attached to it;
      // filtering is skipped while the search field is collapsed or before any adapter exists.
      if (artistAdapter != null && !searchView.isIconified()) {
        artistAdapter.getFilter().filter(newText);
        try {
          // A failing refresh is printed and swallowed, so typing in the search field does not
          // crash the screen.
          artistAdapter.notifyDataSetChanged();
        } catch (Exception ee) {
          ee.printStackTrace();
        }
      }
      return true;
    }
  };



  /**
   * Runs on the background thread of ArtistLoadTask and only appends to AppState.vodCategories,
   * never clearing it; the caller runs it only when that list is empty, which keeps the list free
   * of duplicates. Any exception is printed, and the list keeps whatever rows were added before
   * it.
   */
  private void loadArtists() {
    try {
      final Uri musicUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
      final String[] projection = {MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST};
      final Cursor cursor = getActivity().getContentResolver().query(musicUri, projection, null, null, null);

      // moveToFirst returns false for an empty result, so no artists are added and the empty panel
      // is shown later.
      if (cursor != null && cursor.moveToFirst()) {
        do {
          // The numeric media-store ID becomes the Artist's string ID, so an ID of 42 is stored as
          // "42".
          String artistID = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Artists._ID)));
          String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
          AppState.vodCategories.add(new Artist(artistID, artist, "null", "null"));
        } while (cursor.moveToNext());
      }
      cursor.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The position argument is ignored; each call returns a fresh fragment with no arguments.
   */
  public static ArtistsFragment newInstance(int position) {
    return new ArtistsFragment();
  }

  /**
   * The adapter is built once over the shared list; later calls only recompute which of the list
   * and empty panel is visible.
   */
  private void setupAdapter() {

    if (artistAdapter == null) {
      artistAdapter = new ArtistAdapter2(getActivity(), AppState.vodCategories);
      artistList.setAdapter(artistAdapter);
      loaded = true;
    }
    updateEmptyState();
  }

  @Override
  public void F1(boolean isVisibleToUser) {
    // artistList is non-null only after onCreateView, so a call made before the view exists starts
    // no load.
    if (isVisibleToUser && artistList != null) {
      if (!loaded) {
        // loaded turns true only when onPostExecute reaches setupAdapter.
        new ArtistLoadTask().execute();
      }
    }
    super.F1(isVisibleToUser);
  }

  public void updateEmptyState() {
    // Any non-empty list shows the grid; the empty branch rebuilds the message view each time.
    if (AppState.vodCategories.size() > 0) {
      artistList.setVisibility(View.VISIBLE);
      emptyContainer.setVisibility(View.GONE);
    } else {
      artistList.setVisibility(View.GONE);
      emptyContainer.setVisibility(View.VISIBLE);
      // Old views are removed first, so repeated calls do not stack several empty messages.
      emptyContainer.removeAllViews();
      View empty_view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_nodata, null);
      ((TextView) empty_view.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
      empty_view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
      emptyContainer.addView(empty_view);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clearing the menu first leaves the search item as the only entry from this fragment's
    // inflation.
    menu.clear();
    inflater.inflate(R.menu.menu_search, menu);
    MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
    searchView.setOnQueryTextListener(queryListener);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_categories, container, false);

    categoryAdapter = new ActivityHelper(getActivity(), new ErrorListener() {
      @Override
      public void onError(int index, String msg) {
        // The index refers to the adapter's current rows, so after a search filter it picks from
        // the filtered results.
        AlbumOpener.openSongList(getActivity(), getString(R.string.artist), artistAdapter.getItem(index).getId(), artistAdapter.getItem(index).getName());
      }
    });
    emptyMessage = getString(R.string.err_no_artist_found);


    progressBar = view.findViewById(R.id.pb_cat);
    emptyContainer = view.findViewById(R.id.fl_empty);
    artistList = view.findViewById(R.id.rv_cat);
    GridLayoutManager glm = new GridLayoutManager(getActivity(), 3);
    artistList.setLayoutManager(glm);
    artistList.setItemAnimator(new DefaultItemAnimator());
    artistList.setHasFixedSize(true);
    artistList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickListener() {
      @Override
      public void onItemClick(View childView, int position) {
        // Footer rows are ignored; any other position is passed on to ActivityHelper with an empty
        // string.
        if (!artistAdapter.isFooterPosition(position)) categoryAdapter.handleItemClick(position, "");
      }
    }));

    // Without this call onCreateOptionsMenu is not invoked and no search field appears.
    setHasOptionsMenu(true);
    return view;
  }


  class ArtistLoadTask extends AsyncTask<String, String, String> {
    @Override
    protected String doInBackground(String... strings) {
      // If an earlier instance already filled the shared list, no query runs and onPostExecute
      // just shows it.
      if (AppState.vodCategories.size() == 0) {
        loadArtists();
      }
      return null;
    }

    protected void onPostExecute(String result) {
      // When getActivity() is null, adapter setup and progress hiding are skipped entirely.
      if (getActivity() != null) {
        setupAdapter();
        // The progress bar shown in onPreExecute is hidden only here, and only when the fragment
        // is still attached.
        progressBar.setVisibility(View.GONE);
      }
    }

    @Override
    protected void onPreExecute() {
      emptyContainer.setVisibility(View.GONE);
      artistList.setVisibility(View.GONE);
      progressBar.setVisibility(View.VISIBLE);
      super.onPreExecute();
    }
  }
}
