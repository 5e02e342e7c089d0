/*
 * Shows the user's playlists from a DownloadTracker in a two-column grid, lets the user add a
 * playlist through a dialog, and filters the grid from a search field. A single ArrayList backs
 * the PlaylistAdapter; each refresh clears and refills it in place from getPlaylists(false) and
 * then notifies the adapter. Refreshes happen after an add, on F1(true) once the adapter exists,
 * and on every J0 call after the first. Taps reach the adapter's ProgressListener, which passes
 * the index to ActivityHelper, whose ErrorListener opens that playlist; the listener's onComplete
 * recomputes the empty state.
 */
package app.albums;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;

import java.util.ArrayList;

import app.adapter.PlaylistAdapter;
import app.callback.ErrorListener;
import app.callback.ProgressListener;
import app.helper.ActivityHelper;
import app.model.PlaylistItem;
import fenvazo.tamilaudiopro.Utils.AlbumOpener;
import fenvazo.tamilaudiopro.Utils.DownloadTracker;

public class PlaylistsFragment extends Fragment {

  /**
   * Receives taps from the PlaylistAdapter; the ErrorListener given to it in onCreateView opens
   * the playlist at the given index.
   */
  private ActivityHelper itemAdapter;
  private RecyclerView playlistList;
  private PlaylistAdapter playlistAdapter;
  private Button addPlaylistButton;
  private FrameLayout emptyContainer;

  private SearchView searchView;

  /**
   * The first J0 call only sets this flag, so that call skips the reload; every later J0 call
   * reloads the list.
   */
  private Boolean initialized = false;
  /**
   * Store that reads and writes the playlists; it is created in onCreateView before the first
   * read.
   */
  private DownloadTracker playlistStore;
  /**
   * This instance is handed to PlaylistAdapter and is always refreshed with clear and addAll
   * rather than reassigned.
   */
  private ArrayList<PlaylistItem> playlists;

  SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
    // Query submitted: nothing to do
    @Override
    public boolean b(String s) {
      return false;
    }

    // Query text changed: filter the playlists
    @Override
    public boolean a(String newText) {
      // Filtering needs both the adapter and an expanded search field; searchView is set in
      // onCreateOptionsMenu.
      if (playlistAdapter != null && !searchView.isIconified()) {
        playlistAdapter.getFilter().filter(newText);

        try {
          playlistAdapter.notifyDataSetChanged();

        } catch (Exception ee) {
          ee.printStackTrace();
        }
      }
      return true;
    }
  };

  public static PlaylistsFragment newInstance(int position) {
    return new PlaylistsFragment();
  }


  private void showAddPlaylistDialog() {
    // The input manager is captured here so the posted runnable below can open the keyboard on the
    // name field.
    final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    final Dialog dialog = new Dialog(getActivity());
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.layout_dialog_add_playlist);
    final EditText et_playlist_name = dialog.findViewById(R.id.et_dialog_addplay);
    ImageView iv_close = dialog.findViewById(R.id.iv_addplay_close);

    Button button_add_playlist = dialog.findViewById(R.id.button_addplay_add);
    button_add_playlist.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Names that are empty after trimming are ignored and the dialog stays open; the untrimmed
        // text is what gets stored, so " Rock " keeps its spaces.
        if (!et_playlist_name.getText().toString().trim().isEmpty()) {
          playlists.clear();
          // The list returned by addPlaylist replaces the shown contents, so the new playlist
          // appears without a separate read.
          playlists.addAll(playlistStore.addPlaylist(et_playlist_name.getText().toString(), false));
          Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
          playlistAdapter.notifyDataSetChanged();
          // Adding the first playlist must swap the empty panel for the grid, so the empty state
          // is recomputed here.
          updateEmptyState();
          dialog.dismiss();
        }
      }
    });
    iv_close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    dialog.show();
    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    // Posting defers focus and the keyboard request until after show() has returned and the dialog
    // is on screen.
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        et_playlist_name.requestFocus();
        imm.showSoftInput(et_playlist_name, 0);
      }
    });
  }

  private void updateEmptyState() {
    if (playlists.size() > 0) {
      emptyContainer.setVisibility(View.GONE);
      playlistList.setVisibility(View.VISIBLE);
    } else {
      emptyContainer.setVisibility(View.VISIBLE);
      playlistList.setVisibility(View.GONE);
      emptyContainer.removeAllViews();
      View empty_view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_nodata, null);
      ((TextView) empty_view.findViewById(R.id.tv_empty_msg))
              .setText(getString(R.string.err_no_playlist_found));
      empty_view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
      emptyContainer.addView(empty_view);
    }
  }

  @Override
  public void F1(boolean isVisibleToUser) {
    // A non-null adapter means onCreateView has run, so playlistStore and playlists exist; before
    // that, a call only reaches super.
    if (isVisibleToUser && playlistAdapter != null) {
      playlists.clear();
      playlists.addAll(playlistStore.getPlaylists(false));
      playlistAdapter.notifyDataSetChanged();
    }
    super.F1(isVisibleToUser);
  }
  @Override
  public void J0 (){
    // Reloads from the store so playlists changed elsewhere show up; the empty panel is not
    // recomputed on this path.
    if(initialized && playlistAdapter != null){

      playlists.clear();
      playlists.addAll(playlistStore.getPlaylists(false));
      playlistAdapter.notifyDataSetChanged();

    }
    else{
      initialized = true;
    }
    super.J0();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    menu.clear();
    inflater.inflate(R.menu.menu_search, menu);
    MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
    searchView.setOnQueryTextListener(queryListener);
    // The menu is cleared first, so the search item is the only entry this fragment adds.
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_my_playlist, container, false);

    playlistStore = new DownloadTracker(getActivity());
    itemAdapter = new ActivityHelper(getActivity(), new ErrorListener() {
      @Override
      public void onError(int index, String msg) {
        AlbumOpener.openPlaylist(getActivity(), playlistAdapter.getItem(index));
      }
    });
    playlists = new ArrayList<>();
    // The first read happens synchronously here, before the adapter is built, so updateEmptyState
    // below already sees real data.
    playlists.addAll(playlistStore.getPlaylists(false));

    addPlaylistButton = view.findViewById(R.id.button_add_myplaylist);
    emptyContainer = view.findViewById(R.id.fl_empty);
    playlistList = view.findViewById(R.id.rv_myplaylist);

    GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);
    playlistList.setLayoutManager(glm);
    playlistList.setItemAnimator(new DefaultItemAnimator());
    playlistList.setHasFixedSize(true);
    // Nested scrolling is turned off so that the grid does not take part in nested scrolling with
    // its parent.
    playlistList.setNestedScrollingEnabled(false);

    addPlaylistButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showAddPlaylistDialog();
      }
    });

    // onProgress forwards a tapped index to ActivityHelper, and onComplete lets the adapter ask
    // for the empty state to be recomputed.
    playlistAdapter = new PlaylistAdapter(getActivity(), playlists, new ProgressListener() {
      @Override
      public void onProgress(int index) {
        itemAdapter.handleItemClick(index, "");
      }

      @Override
      public void onComplete() {
        updateEmptyState();
      }
    }, false);

    playlistList.setAdapter(playlistAdapter);

    updateEmptyState();

    setHasOptionsMenu(true);

    return view;
  }
}
