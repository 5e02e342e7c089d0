/*
 * Shows one song list and plays it. onCreate reads the extras, builds playKey to identify this
 * list, and fills songs by one of four paths: songs passed in the intent, DeviceSongsTask for
 * device media, a direct DownloadTracker read for a stored playlist, or paged server calls through
 * loadServerSongs driven by an EndlessScrollListener. Every path ends in setupAdapter, which
 * creates the SongAdapter once and afterwards only notifies it, and updateEmptyState, which shows
 * either the list or an error panel. Tapping a song copies songs into AppState.playQueue and
 * starts PlayerService; while the queue carries this playKey, new server pages are appended to it.
 * For stored playlists, onResume and onPause set and clear DownloadTracker.openPlaylistId.
 */
package fenvazo.tamilaudiopro.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.adapter.SongAdapter;
import app.callback.ProgressListener;
import app.callback.SeriesListener;
import app.helper.ActivityHelper;
import app.model.Song;
import app.security.AppState;
import app.task.LatestSongsTask;
import fenvazo.tamilaudiopro.Utils.AlbumOpener;
import fenvazo.tamilaudiopro.Utils.DownloadTracker;
import fenvazo.tamilaudiopro.Utils.EndlessScrollListener;

/**
 * The songs of one album, artist, category, banner or playlist. Extras (see AlbumOpener): "type",
 * "id", "name", "img", "songs" (the list itself, when the caller has it) and "from" (online,
 * device or stored). Songs not given come from the server page by page, from the device's media
 * library, or from the stored playlist. Tapping a song plays this list.
 */
public class SongByCatActivity extends BaseActivity {

    Toolbar toolbar;
    RecyclerView songList;
    ProgressBar progressBar;
    FrameLayout emptyContainer;
    ImageView coverImage;
    Button addSongsButton;
    SongAdapter songAdapter;
    ActivityHelper uiHelper;
    DownloadTracker localStore;
    /**
     * Shared with the adapter; every loading path appends to or refills this one list.
     */
    ArrayList<Song> songs;
    String type, id, name, image, from;
    /**
     * Selects the error panel in updateEmptyState, which compares it against the string resources.
     */
    String emptyMessage = "";
    /**
     * The AppState.searchQuery value while the play queue holds this list.
     */
    String playKey;
    /**
     * The next server page to request. It advances only after a non-empty page arrives, so a
     * failed or offline request is retried with the same page.
     */
    int page = 1;
    /**
     * True once no more songs can come: set at once for given, device and stored lists, and for
     * server lists when a page comes back empty. It stops scroll loading, hides the adapter's
     * progress row and hides the retry button.
     */
    Boolean allLoaded = false;
    /**
     * False until the first onResume, so the stored playlist is reread only on returning to this
     * screen, not straight after onCreate has loaded it.
     */
    Boolean resumedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_song_by_cat, contentFrameLayout);
        // Mode 1 locks the drawer closed on this screen.
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        this.optionalView.setVisibility(View.GONE);
        this.secondOptionalView.setVisibility(View.GONE);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        id = intent.getStringExtra("id");
        name = intent.getStringExtra("name");
        image = intent.getStringExtra("img");
        // A missing "from" extra is treated as an online list.
        from = intent.getStringExtra("from") != null ? intent.getStringExtra("from") : AlbumOpener.FROM_ONLINE;
        // For example, from online, a type string T and id 12 give "cat:online:T:12". The key
        // differs per source, kind and id, so the same list opened again matches the queue it
        // started.
        playKey = "cat:" + from + ":" + type + ":" + id;

        uiHelper = new ActivityHelper(this);
        localStore = new DownloadTracker(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_song_by_cat);
        // name may be absent, in which case the title is blank.
        toolbar.setTitle(name != null ? name : "");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (AppState.isFullScreen) {
            // full screen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getSupportActionBar().setHomeAsUpIndicator(AppState.isExpanded ? R.drawable.ic_keyboard_backspace_black_24dp : R.drawable.ic_keyboard_backspace_black_24dp2);
        uiHelper.setupToolbar(toolbar, getWindow(), getSupportActionBar(), "");

        coverImage = (ImageView) findViewById(R.id.iv_song_by_cat);
        // A given image URL is used first. Otherwise a device album (any device kind except
        // artist) gets a cover built from its id, which must then be numeric for parseInt. Any
        // other list hides the cover.
        if (image != null && !image.trim().isEmpty()) {
            Picasso.get().load(image).placeholder(R.drawable.songs).into(coverImage);
        } else if (from.equals(AlbumOpener.FROM_DEVICE) && !getString(R.string.artist).equals(type)) {
            Picasso.get().load(uiHelper.getImageUrl(Integer.parseInt(id))).placeholder(R.drawable.album).into(coverImage);
        } else {
            coverImage.setVisibility(View.GONE);
        }

        progressBar = (ProgressBar) findViewById(R.id.pb_song_by_cat);
        emptyContainer = (FrameLayout) findViewById(R.id.fl_empty);
        songList = (RecyclerView) findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        // A device playlist gets its songs through the song pickers.
        addSongsButton = (Button) findViewById(R.id.button_song_by_cat_add);
        // isOnlinePlaylist is also false for an id with no playlist row, so such an id shows the
        // button too.
        if (from.equals(AlbumOpener.FROM_STORED) && !localStore.isOnlinePlaylist(id)) {
            addSongsButton.setVisibility(View.VISIBLE);
            addSongsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent pickIntent = new Intent(SongByCatActivity.this, Add2OfflinePlaylistActivity.class);
                    // The picker receives this playlist's id under "pid".
                    pickIntent.putExtra("pid", id);
                    startActivity(pickIntent);
                }
            });
        }

        songs = new ArrayList<>();
        // Unchecked cast: when present, the extra must be an ArrayList of Song.
        ArrayList<Song> given = (ArrayList<Song>) intent.getSerializableExtra("songs");
        if (given != null) {
            songs.addAll(given);
            // A list supplied by the caller is complete, so no paging is set up.
            allLoaded = true;
            setupAdapter();
        } else if (from.equals(AlbumOpener.FROM_DEVICE)) {
            allLoaded = true;
            new DeviceSongsTask().execute();
        } else if (from.equals(AlbumOpener.FROM_STORED)) {
            allLoaded = true;
            // Read directly on the main thread, unlike device songs, which go through
            // DeviceSongsTask.
            songs.addAll(localStore.getPlaylistSongs(id, localStore.isOnlinePlaylist(id)));
            setupAdapter();
        } else {
            // Further pages load as the end of the list comes into view.
            songList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int p, int totalItemsCount) {
                    if (!allLoaded) {
                        // Posting with zero delay runs the load on a later pass of the main loop
                        // rather than inside the scroll callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadServerSongs();
                            }
                        }, 0);
                    }
                }
            });
            // Requests the first page at once; later pages come only from the scroll listener.
            loadServerSongs();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (from.equals(AlbumOpener.FROM_STORED)) {
            // Removing a song from the list removes it from this playlist.
            DownloadTracker.openPlaylistId = id;
            // Songs added through the pickers show up on return.
            if (resumedOnce) {
                // Refilled in place; songAdapter exists here because the stored path built it in
                // onCreate.
                songs.clear();
                songs.addAll(localStore.getPlaylistSongs(id, localStore.isOnlinePlaylist(id)));
                songAdapter.notifyDataSetChanged();
                updateEmptyState();
            }
        }
        resumedOnce = true;
    }

    @Override
    protected void onPause() {
        // Clears the shared id only while it still names this playlist, leaving a value set by
        // another screen in place.
        if (id != null && id.equals(DownloadTracker.openPlaylistId)) {
            DownloadTracker.openPlaylistId = null;
        }
        super.onPause();
    }

    /**
     * The server call that lists this kind's songs, with the id in the field the server reads.
     */
    private void loadServerSongs() {
        // Offline, no request is made. The internet panel shows only while the list is still
        // empty, and it offers retry because allLoaded is still false.
        if (!uiHelper.isNetworkAvailable()) {
            emptyMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            return;
        }
        String method;
        String artistId = "", catId = "", albumId = "", bannerId = "", playlistId = "";
        if (getString(R.string.artist).equals(type)) {
            method = "artist_songs";
            artistId = id;
        } else if (getString(R.string.category).equals(type)) {
            method = "cat_songs";
            catId = id;
        } else if (getString(R.string.banner).equals(type)) {
            method = "banner_songs";
            bannerId = id;
        } else if (getString(R.string.playlist).equals(type)) {
            method = "playlist_songs";
            playlistId = id;
        } else {
            method = "album_songs";
            albumId = id;
        }
        // getApiRequest builds the request for method and page; LatestSongsTask runs it and
        // reports back through this listener.
        new LatestSongsTask(new SeriesListener() {
            @Override
            public void onStart() {
                // The full-screen spinner shows only while nothing is listed; later pages use the
                // adapter's own progress row instead.
                if (songs.size() == 0) {
                    emptyContainer.setVisibility(View.GONE);
                    songList.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResult(String status, String code, String msg, ArrayList<Song> result) {
                // Ignores a result that arrives after the screen began closing.
                if (isFinishing()) return;
                progressBar.setVisibility(View.GONE);
                // Status "1" is a successful reply; within it, code "-1" is an unauthorised-access
                // answer, which is shown as a dialog and adds no songs.
                if (status.equals("1")) {
                    if (code.equals("-1")) {
                        uiHelper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                    } else if (result.size() != 0) {
                        songs.addAll(result);
                        // A queue already playing this list runs on into the new page.
                        if (AppState.searchQuery.equals(playKey)) {
                            AppState.playQueue.clear();
                            AppState.playQueue.addAll(songs);
                        }
                        // For example, once page 1 arrives page becomes 2, which the next
                        // scroll-triggered call requests.
                        page++;
                        setupAdapter();
                    } else {
                        // An empty page ends paging. If earlier pages loaded, the list stays on
                        // screen, because updateEmptyState shows the panel only when songs is
                        // empty.
                        allLoaded = true;
                        if (songAdapter != null) songAdapter.hideProgress();
                        emptyMessage = getString(R.string.err_no_songs_found);
                        updateEmptyState();
                    }
                } else {
                    // Any status other than "1" selects the server panel, with retry while paging
                    // is unfinished.
                    emptyMessage = getString(R.string.err_server);
                    updateEmptyState();
                }
            }
        }, uiHelper.getApiRequest(method, page, "", artistId, "", "", catId, albumId, bannerId, playlistId,
                "", "", "", "", "", "", "", null)).execute();
    }

    private void setupAdapter() {
        if (songAdapter == null) {
            // The adapter's mode string: "playlist" for stored lists, "offline" for device lists,
            // "online" otherwise.
            String source = from.equals(AlbumOpener.FROM_STORED) ? "playlist"
                    : from.equals(AlbumOpener.FROM_DEVICE) ? "offline" : "online";
            songAdapter = new SongAdapter(this, songs, new ProgressListener() {
                @Override
                public void onProgress(int position) {
                    playSong(position);
                }

                @Override
                public void onComplete() {
                    // The last song was removed from the playlist.
                    updateEmptyState();
                }
            }, source);
            songList.setAdapter(songAdapter);
        } else {
            songAdapter.notifyDataSetChanged();
        }
        // Runs on every call once allLoaded is set, including the first call for complete lists.
        if (allLoaded) {
            songAdapter.hideProgress();
        }
        if (songs.size() == 0) {
            emptyMessage = getString(R.string.err_no_songs_found);
        }
        updateEmptyState();
    }

    /** The now-playing refresh: the list redraws which row plays. */
    @Override
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onNowPlayingChange(app.model.Album album) {
        super.onNowPlayingChange(album);
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The play queue becomes this list, and the player starts the tapped song.
     */
    private void playSong(int position) {
        // Refills the queue from the songs listed now; songs loaded later reach it only through
        // the append in loadServerSongs.
        AppState.isAdsEnabled = Boolean.TRUE;
        AppState.playQueue.clear();
        AppState.playQueue.addAll(songs);
        // Marks the queue as this list so that later server pages extend it.
        AppState.searchQuery = playKey;
        AppState.isAutoPlayEnabled = Boolean.TRUE;
        AppState.currentIndex = position;
        Intent playIntent = new Intent(this, PlayerService.class);
        // PlayerService reads the queue and index from AppState, so they are set before the
        // service starts.
        playIntent.setAction("action.ACTION_PLAY");
        startService(playIntent);
    }

    public void updateEmptyState() {
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView;
            // The panel follows emptyMessage: internet, server, or anything else, which is treated
            // as no data.
            if (emptyMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (emptyMessage.equals(getString(R.string.err_server))) {
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            } else {
                emptyMessage = getString(R.string.err_no_songs_found);
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            }
            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            View retry = emptyView.findViewById(R.id.btn_empty_try);
            // A layout may lack the retry button, hence the null checks.
            if (retry != null && !allLoaded) {
                // A server list that failed: retry asks for the same page again.
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadServerSongs();
                    }
                });
            } else if (retry != null) {
                retry.setVisibility(View.GONE);
            }
            emptyContainer.addView(emptyView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the device songs of an artist or an album off the main thread, with the spinner shown
     * meanwhile.
     */
    class DeviceSongsTask extends AsyncTask<String, String, ArrayList<Song>> {
        @Override
        protected void onPreExecute() {
            emptyContainer.setVisibility(View.GONE);
            songList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<Song> doInBackground(String... strings) {
            // An artist's songs, or an album's.
            String column = getString(R.string.artist).equals(type) ? "artist_id" : "album_id";
            try {
                return AlbumOpener.loadDeviceSongs(SongByCatActivity.this, column, id);
            } catch (Exception e) {
                // A failed query yields an empty list and so the no-songs panel.
                e.printStackTrace();
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Song> result) {
            // Ignores a result that arrives after the screen began closing.
            if (isFinishing()) return;
            progressBar.setVisibility(View.GONE);
            songs.addAll(result);
            setupAdapter();
        }
    }
}
