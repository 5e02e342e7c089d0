/*
 * Offers three ways into AlbumOpener's song picker for the playlist id given in the "pid" extra:
 * the local-songs row, the recent row, and any playlist in a two-column grid, whose own id goes
 * along as the last argument. Playlists come from DownloadTracker.getPlaylists(false) into the
 * songs list, which PlaylistAdapter shows. updateEmptyView swaps in a no-data message when that
 * list is empty. onResume reloads the list on every resume after the first, so changes made in the
 * picker appear on return.
 */
package fenvazo.tamilaudiopro.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;

import app.adapter.PlaylistAdapter;
import app.model.PlaylistItem;

import java.util.ArrayList;

public class Add2OfflinePlaylistActivity extends AppCompatActivity {


    RecyclerView recyclerView;
    Toolbar toolbar;
    PlaylistAdapter adapter;
    FrameLayout emptyFrame;
    app.helper.ActivityHelper uiHelper;
    ArrayList<PlaylistItem> songs;
    fenvazo.tamilaudiopro.Utils.DownloadTracker localMusicStore;
    /**
     * Replaced by the "pid" extra in onCreate; getStringExtra gives null when that extra is
     * absent.
     */
    String playlistId = "";
    LinearLayout localLayout, recentLayout;
    /**
     * False until the first onResume, which follows onCreate and must not reload the list it just
     * filled.
     */
    Boolean resumedOnce = false;

    /**
     * Shows the grid when songs has entries and the inflated no-data view otherwise.
     */
    private void updateEmptyView() {
        if(songs.size() > 0) {
            emptyFrame.setVisibility(View.GONE) ;
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyFrame.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // Cleared first so repeated calls while the list is empty never stack several copies
            // of the message.
            emptyFrame.removeAllViews();
            View emptyView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_nodata, null);
            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_playlist_found));
            // The retry button is hidden, since no retry action is wired on this screen.
            emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyFrame.addView(emptyView);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTheme(app.security.AppState.isExpanded?R.style.AppTheme3:R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_2_off_playlist);

        // fullscreen mode
        if(app.security.AppState.isFullScreen) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // the playlist the songs get added to
        playlistId = getIntent().getStringExtra("pid");

        localMusicStore = new fenvazo.tamilaudiopro.Utils.DownloadTracker(this);
        uiHelper = new app.helper.ActivityHelper(this);

        //Common Header of the app UI
        toolbar = (Toolbar) findViewById(R.id.toolbar_add_2_offplay);
        toolbar.setTitle(getString(R.string.add_songs));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(app.security.AppState.isExpanded?R.drawable.ic_keyboard_backspace_black_24dp : R.drawable.ic_keyboard_backspace_black_24dp2);
        uiHelper.setupToolbar(toolbar,getWindow(),getSupportActionBar(),"");


        // Named songs but holds PlaylistItem entries, one per offline playlist; the reload in
        // onResume mutates this same list object and then calls notifyDataSetChanged.
        songs = new ArrayList<>();
        // load the offline playlists
        songs.addAll(localMusicStore.getPlaylists(false));

        emptyFrame = (FrameLayout) findViewById(R.id.fl_empty);
        localLayout = (LinearLayout) findViewById(R.id.ll_local);
        recentLayout = (LinearLayout) findViewById(R.id.ll_recent);
        recyclerView = (RecyclerView) findViewById(R.id.rv_add_2_offplay);

        // Setup layout manager
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // A fixed size lets the RecyclerView skip re-measuring itself when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // pick songs from the local songs
        localLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fenvazo.tamilaudiopro.Utils.AlbumOpener.openPlaylistSongPicker(Add2OfflinePlaylistActivity.this, playlistId, getString(R.string.songs), null);
            }
        });
        // pick songs from the recently played
        recentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fenvazo.tamilaudiopro.Utils.AlbumOpener.openPlaylistSongPicker(Add2OfflinePlaylistActivity.this, playlistId, getString(R.string.recent), null);
            }
        });


        // The int passed to onProgress is used as a position in songs, so it must be in range; the
        // picker then opens for playlistId with the clicked playlist's id as the last argument.
        // onComplete does nothing.
        adapter = new PlaylistAdapter(this, songs, new app.callback.ProgressListener() {
            @Override
            public void onProgress(final int progress) {
                // handle item click/selection
                fenvazo.tamilaudiopro.Utils.AlbumOpener.openPlaylistSongPicker(Add2OfflinePlaylistActivity.this, playlistId, getString(R.string.recent),songs.get(progress).getId());
            }

            public void onComplete(){

            }
        },false);
        recyclerView.setAdapter(adapter);
        updateEmptyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        // The first resume comes right after onCreate and is skipped; later ones reload from
        // DownloadTracker and refresh both the grid and the empty view.
        if(resumedOnce){
            // reload the playlists
            songs.clear();
            songs.addAll(localMusicStore.getPlaylists(false));
            adapter.notifyDataSetChanged();
            updateEmptyView();
        }else{
            resumedOnce = true;
        }
        super.onResume();
    }
}
