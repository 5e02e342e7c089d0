/*
 * Shows the user's saved playlists in a two-column grid and lets the user add one through a
 * dialog. DownloadTracker supplies the playlists when the view is created; they are copied into
 * the playlists list that PlaylistAdapter wraps. After an add, that list is refilled with what the
 * store returns and the adapter is notified. A tap goes to ActivityHelper.handleItemClick, and the
 * ErrorListener given to the helper opens the adapter's playlist at that position. The adapter's
 * onComplete callback re-runs updateEmptyState, and the search action filters the adapter while it
 * is expanded.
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
import android.view.WindowManager;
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

import app.adapter.PlaylistAdapter;
import app.callback.ErrorListener;
import app.callback.ProgressListener;
import app.helper.ActivityHelper;
import app.model.PlaylistItem;

import com.odia.djremix.R;

import java.util.ArrayList;

import fenvazo.tamilaudiopro.Utils.AlbumOpener;
import fenvazo.tamilaudiopro.Utils.DownloadTracker;

public class PlaylistFragment extends Fragment
{
    private RecyclerView recyclerView;
    private FrameLayout emptyContainer;
    private Button addButton;
    private ActivityHelper songController;
    /**
     * Used both to read the playlists and to add one; both calls pass Boolean.TRUE.
     */
    private DownloadTracker playlistStore;
    private ArrayList<PlaylistItem> playlists;
    private PlaylistAdapter playlistAdapter;
    private SearchView searchView;

    SearchView.OnQueryTextListener queryListener
            = new SearchView.OnQueryTextListener() {
        // Filters on each text change only while the search view is expanded.
        @Override
        public boolean a(String s) {
            //FILTER AS YOU TYPE
            if(playlistAdapter != null && !searchView.isIconified())
            {
                playlistAdapter.getFilter().filter(s);
                try {playlistAdapter.notifyDataSetChanged();} catch (Exception e) {e.printStackTrace();}
            }
            return true;
        }

        @Override
        public boolean b(String s) {
            return false;
        }
    };

    // Add Playlist
    private void showAddPlaylistDialog() {
        // Taken before the dialog is built; used after show() to raise the keyboard for the name
        // field.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);
        final EditText input = dialog.findViewById(R.id.et_dialog_addplay);
        ImageView close = dialog.findViewById(R.id.iv_addplay_close);
        Button add = dialog.findViewById(R.id.button_addplay_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only name does nothing and the dialog stays open; a name
                // that passes is saved as typed, surrounding spaces included.
                if (!input.getText().toString().trim().isEmpty()) {
                    // The same list object is cleared and refilled, since the adapter holds it; it
                    // then mirrors the store's returned playlists.
                    playlists.clear();
                    playlists.addAll(playlistStore.addPlaylist(input.getText().toString(), Boolean.TRUE));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    playlistAdapter.notifyDataSetChanged();
                    // After the first playlist is added, this swaps the empty panel for the grid.
                    updateEmptyState();
                    dialog.dismiss();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations
                = R.style.DialogAnimation;
        dialog.show();
        // Applied after show(): full width, height wrapped to the content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Posted so focus and the keyboard request run on a later main-loop pass, after show() has
        // returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(input, 0);
                input.requestFocus();
            }
        });
    }

    /**
     * The message is always the no-playlist text, and the retry button is hidden because the list
     * comes from local storage.
     */
    private void updateEmptyState()
    {
        if(playlists.size() > 0)
        {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView)emptyView.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_playlist_found));
            emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(emptyView);
        }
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
        View view = inflater.inflate(R.layout.fragment_my_playlist, parent, false);
        playlistStore = new DownloadTracker(getActivity());
        songController = new ActivityHelper(getActivity(), new ErrorListener() {
            @Override
            public void onError(int position, String msg) {
                // The playlist is read from the adapter at the reported position.
                AlbumOpener.openPlaylist(getActivity(), playlistAdapter.getItem(position));
            }
        });
        playlists = new ArrayList<>();
        // Filled before the adapter is created, so the first updateEmptyState sees the stored
        // playlists.
        playlists.addAll(playlistStore.getPlaylists(Boolean.TRUE));
        addButton = view.findViewById(R.id.button_add_myplaylist);
        emptyContainer = view.findViewById(R.id.fl_empty);
        recyclerView = view.findViewById(R.id.rv_myplaylist);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPlaylistDialog();
            }
        });
        // onProgress passes a tapped position to the helper; onComplete re-checks whether the grid
        // or the empty panel should show.
        playlistAdapter = new PlaylistAdapter(getActivity(), playlists, new ProgressListener() {
            @Override
            public void onProgress(int position) {
                songController.handleItemClick(position, "");
            }

            @Override
            public void onComplete() {
                updateEmptyState();
            }
        }, Boolean.TRUE);
        recyclerView.setAdapter(playlistAdapter);
        // Sets the first grid-or-panel state from the playlists loaded above.
        updateEmptyState();
        setHasOptionsMenu(true);
        return view;
    }
}
