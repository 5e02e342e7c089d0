/*
 * Lets the user tick songs and adds the ticked ones to one stored playlist. onCreate reads the
 * intent extras and wires the list, the select-all box and the add button. It then starts
 * SongLoadTask, which loads the candidate songs off the main thread into the shared songs list
 * that the adapter was built on. The adapter reports every selection change back through its
 * listener, so the button label follows the count. The add button writes each ticked song through
 * DownloadTracker and closes the screen.
 */
package fenvazo.tamilaudiopro.Activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;

import java.util.ArrayList;

import app.adapter.SelectableSongAdapter;
import app.callback.ProgressListener;
import app.helper.ActivityHelper;
import app.model.Song;
import app.security.AppState;
import fenvazo.tamilaudiopro.Utils.AlbumOpener;
import fenvazo.tamilaudiopro.Utils.DownloadTracker;

/**
 * The song picker: lists songs with check boxes and adds the ticked ones to the playlist "pid".
 * The songs are those of playlist "fromPid" when given, otherwise by "source": the songs string
 * gives the device's songs, the recent string the recently played songs (of the playlist's kind).
 */
public class SelectSongsActivity extends AppCompatActivity {

    Toolbar toolbar;
    RecyclerView recyclerView;
    FrameLayout emptyFrame;
    CheckBox selectAllBox;
    Button addButton;
    SelectableSongAdapter adapter;
    ActivityHelper uiHelper;
    DownloadTracker localMusicStore;
    /**
     * The same list object the adapter holds; SongLoadTask refills it in place, so giving this
     * field a new list would leave the adapter showing the old one.
     */
    ArrayList<Song> songs;
    /**
     * playlistId is the target playlist; fromPid, when non-null, takes priority over source as the
     * origin of the songs.
     */
    String playlistId, source, fromPid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views take its
        // styles.
        setTheme(AppState.isExpanded ? R.style.AppTheme3 : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_songs);

        // fullscreen mode
        if (AppState.isFullScreen) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The extras may be absent: with fromPid null and source not the recent string,
        // SongLoadTask falls through to all device songs.
        playlistId = getIntent().getStringExtra("pid");
        source = getIntent().getStringExtra("source");
        fromPid = getIntent().getStringExtra("fromPid");
        localMusicStore = new DownloadTracker(this);
        uiHelper = new ActivityHelper(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_select_songs);
        toolbar.setTitle(getString(R.string.add_songs));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(AppState.isExpanded ? R.drawable.ic_keyboard_backspace_black_24dp : R.drawable.ic_keyboard_backspace_black_24dp2);
        uiHelper.setupToolbar(toolbar, getWindow(), getSupportActionBar(), "");

        emptyFrame = (FrameLayout) findViewById(R.id.fl_empty);
        selectAllBox = (CheckBox) findViewById(R.id.cb_select_all);
        addButton = (Button) findViewById(R.id.button_select_songs_add);
        recyclerView = (RecyclerView) findViewById(R.id.rv_select_songs);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // Starts empty; the adapter is built on this reference and shows nothing until
        // SongLoadTask fills it.
        songs = new ArrayList<>();
        adapter = new SelectableSongAdapter(this, songs, new ProgressListener() {
            // Called whenever the selection changes.
            @Override
            public void onProgress(int progress) {
                updateAddButton();
            }

            @Override
            public void onComplete() {
            }
        });
        recyclerView.setAdapter(adapter);

        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is refreshed here as well, so it is right whether or not selectAll
                // reports through the selection listener.
                adapter.selectAll(selectAllBox.isChecked());
                updateAddButton();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Song> selected = adapter.getSelectedSongs();
                // With nothing ticked the screen stays open and only shows a hint.
                if (selected.size() == 0) {
                    Toast.makeText(SelectSongsActivity.this, getString(R.string.err_select_songs), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The playlist's kind is looked up once. addToPlaylist writes only when a playlist
                // of that kind exists and skips songs already in it, so the toast's count is the
                // number ticked, not always the number newly stored.
                boolean online = localMusicStore.isOnlinePlaylist(playlistId);
                for (Song song : selected) {
                    localMusicStore.addToPlaylist(playlistId, song, online);
                }
                Toast.makeText(SelectSongsActivity.this, getString(R.string.songs_added_to_playlist, selected.size()), Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        // Sets the label before any selection; a count of 0 gives the plain add_songs text.
        updateAddButton();
        new SongLoadTask().execute();
    }

    /**
     * For example, three ticked rows give the add_selected_songs text formatted with 3, and none
     * gives the plain add_songs text.
     */
    private void updateAddButton() {
        addButton.setText(adapter.getSelectedCount() > 0
                ? getString(R.string.add_selected_songs, adapter.getSelectedCount())
                : getString(R.string.add_songs));
    }

    /**
     * Shows the list when songs has items, otherwise rebuilds a no-songs panel from scratch each
     * time, removing any earlier one; its retry button is hidden because this screen offers no
     * reload.
     */
    private void updateEmptyView() {
        if (songs.size() > 0) {
            emptyFrame.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyFrame.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyFrame.removeAllViews();
            View emptyView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_nodata, null);
            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_songs_found));
            emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyFrame.addView(emptyView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Picks the song source in priority order: another playlist (fromPid), then the recent list,
     * then every device song.
     */
    class SongLoadTask extends AsyncTask<String, String, ArrayList<Song>> {
        @Override
        protected ArrayList<Song> doInBackground(String... strings) {
            try {
                if (fromPid != null) {
                    return localMusicStore.getPlaylistSongs(fromPid, localMusicStore.isOnlinePlaylist(fromPid));
                } else if (getString(R.string.recent).equals(source)) {
                    // Recent songs come from the same kind (online or device) as the target
                    // playlist, capped at AppState.pageLimit, which getRecentSongs parses as an
                    // integer.
                    return localMusicStore.getRecentSongs(localMusicStore.isOnlinePlaylist(playlistId), AppState.pageLimit);
                } else {
                    return AlbumOpener.loadDeviceSongs(SelectSongsActivity.this, null, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Song> result) {
            // Skips the UI work when the screen is already closing.
            if (isFinishing()) return;
            // Cleared and refilled in place so the adapter's reference to the list stays valid.
            songs.clear();
            songs.addAll(result);
            adapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }
}
