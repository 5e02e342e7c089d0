/*
 * Hosts each screen inside a shared frame and keeps the mini player panel in step with
 * PlayerService. onCreate inflates the base layout and wires the panel buttons, and the overridden
 * setContentView places a subclass's layout into content_frame. On resume the activity installs
 * panelCallback as the service's single static callback and redraws the panel from
 * AppState.playQueue and AppState.currentIndex. EventBus events that arrive between onStart and
 * onStop refresh the play icon. Button presses become intents to PlayerService or favourite
 * changes in DownloadTracker.
 */
package fenvazo.tamilaudiopro.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.odia.djremix.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.model.Album;
import app.model.Song;
import app.security.AppState;
import fenvazo.tamilaudiopro.Receiver.PlayerCallback;
import fenvazo.tamilaudiopro.Utils.DownloadTracker;
import fenvazo.tamilaudiopro.Utils.EventBusHolder;

/**
 * The frame of the app's screens: a drawer, the screen's own content in content_frame (a subclass either inflates
 * into content_frame or calls setContentView, which does the same), and the sliding player panel (title,
 * play/pause, next, previous, favourite, equalizer) that PlayerService keeps up to date through PlayerCallback.
 */
public class BaseActivity extends AppCompatActivity {

    protected DrawerLayout drawerLayout;
    protected SlidingUpPanelLayout slidingUpPanelLayout;
    protected View optionalView;
    protected View secondOptionalView;

    private FrameLayout contentFrame;
    private TextView panelTitle;
    private TextView panelSubtitle;
    private ImageButton playButton;
    private ImageButton favouriteButton;
    /**
     * Favourite store, consulted by song id for the star button.
     */
    private DownloadTracker tracker;
    /** The song the panel shows: loaded, or now playing. */
    private Song shownSong;

    /**
     * Registered with PlayerService in onResume; the service calls onStart when playback becomes
     * ready and playing, and onTrackInfo when play() loads a song.
     */
    private final PlayerCallback panelCallback = new PlayerCallback() {
        @Override
        public void onStart() {
            // The bounds check keeps a stale or -1 index from throwing; the pause icon is set
            // either way, since this call means sound is playing.
            if (AppState.currentIndex >= 0 && AppState.currentIndex < AppState.playQueue.size()) {
                showSong(AppState.playQueue.get(AppState.currentIndex));
            }
            playButton.setImageResource(android.R.drawable.ic_media_pause);
        }

        @Override
        public void onTrackInfo(String title, String artistName, String album) {
            panelTitle.setText(title);
            panelSubtitle.setText(artistName);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be chosen before super.onCreate so the views built afterwards use it;
        // AppState.isExpanded picks between the two styles.
        setTheme(AppState.isExpanded ? R.style.AppTheme3 : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // super.setContentView is called directly because the override below inflates into
        // contentFrame, which is still null at this point.
        super.setContentView(R.layout.activity_base);
        tracker = new DownloadTracker(this);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        optionalView = findViewById(R.id.optional_view);
        secondOptionalView = findViewById(R.id.second_optional_view);
        panelTitle = (TextView) findViewById(R.id.panel_title);
        panelSubtitle = (TextView) findViewById(R.id.panel_subtitle);
        playButton = (ImageButton) findViewById(R.id.panel_play);
        favouriteButton = (ImageButton) findViewById(R.id.panel_favourite);

        // Tapping the header flips the panel between expanded and collapsed; any state other than
        // expanded, such as hidden or dragging, becomes expanded.
        findViewById(R.id.panel_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slidingUpPanelLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            }
        });
        // Play, next and previous all reach PlayerService as start-service intents, which its
        // onStartCommand dispatches.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPlayerAction(PlayerService.ACTION_TOGGLE);
            }
        });
        findViewById(R.id.panel_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPlayerAction(PlayerService.ACTION_NEXT);
            }
        });
        findViewById(R.id.panel_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPlayerAction(PlayerService.ACTION_PREVIOUS);
            }
        });
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavourite();
            }
        });
        findViewById(R.id.panel_equalizer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEqualizer();
            }
        });
    }

    /** The subclass's layout goes into content_frame, below the toolbar and above the player panel. */
    @Override
    public void setContentView(int layoutResID) {
        // removeAllViews makes a second call replace the earlier layout instead of stacking on top
        // of it.
        contentFrame.removeAllViews();
        getLayoutInflater().inflate(layoutResID, contentFrame, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check avoids registering twice, which EventBus refuses with an exception.
        if (!EventBusHolder.getEventBus().isRegistered(this)) {
            EventBusHolder.getEventBus().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The most recently resumed screen takes over the single static callback, so only the
        // visible panel receives track updates.
        PlayerService.setPlayerCallback(panelCallback);
        // The queue's current song is shown only while the service exists; otherwise the panel
        // keeps what it last displayed.
        if (PlayerService.isRunning() && AppState.currentIndex >= 0
                && AppState.currentIndex < AppState.playQueue.size()) {
            showSong(AppState.playQueue.get(AppState.currentIndex));
        }
        refreshPlayButton();
    }

    @Override
    protected void onStop() {
        // Paired with the registration in onStart, so a hidden screen receives no now-playing
        // events.
        EventBusHolder.getEventBus().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The callback is cleared only if it is still ours, so destroying an old screen after a
        // newer one has resumed leaves the newer panel's callback in place.
        if (PlayerService.getPlayerCallback() == panelCallback) {
            PlayerService.setPlayerCallback(null);
        }
        super.onDestroy();
    }

    /** The now-playing refresh (PlayerService posts it when a song starts, pauses or stops). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNowPlayingChange(Album album) {
        // The play icon is redrawn from PlayerService.isPlaying(); ThreadMode.MAIN delivers the
        // event on the UI thread, where views may be touched.
        refreshPlayButton();
    }

    /** Shows song in the panel without playing it; from names the screen that offers it. */
    public void loadSong(Song song, String from) {
        showSong(song);
        // Play icon, because the song is shown but is not sounding.
        playButton.setImageResource(android.R.drawable.ic_media_play);
    }

    /** Shows song in the panel as the song now playing. */
    public void changeSong(Song song) {
        showSong(song);
        playButton.setImageResource(android.R.drawable.ic_media_pause);
    }

    /**
     * Whether the app may read and write external storage. When it may not, the permissions are requested (request
     * code 1, answered in onRequestPermissionsResult) and false is returned.
     */
    public Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Below API 23 no runtime request is made, yet false is still returned when a check
            // fails.
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
            return Boolean.valueOf(false);
        }
        return Boolean.valueOf(true);
    }

    /** Back closes an open drawer, then collapses an expanded player panel, then goes back. */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (slidingUpPanelLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /** Opens the equalizer on the player's audio session; before any audio there is no session. */
    public void openEqualizer() {
        // player is null before the service is created and after onDestroy releases it.
        if (PlayerService.player == null) {
            Toast.makeText(this, getString(R.string.player_start_audio_first), Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(this, EqualizerActivity.class));
    }

    private void sendPlayerAction(String action) {
        // With an empty queue every service action returns at once, so the user is told instead of
        // the service being started.
        if (AppState.playQueue.isEmpty()) {
            Toast.makeText(this, getString(R.string.player_nothing), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(action);
        startService(intent);
    }

    private void toggleFavourite() {
        // There is nothing to mark until showSong has run at least once.
        if (shownSong == null) {
            return;
        }
        // A shown song whose id is already stored is removed by that id; otherwise the whole Song
        // object goes to addFavourite.
        if (tracker.isFavourite(shownSong.getId())) {
            tracker.removeFavourite(shownSong.getId());
            Toast.makeText(this, getString(R.string.favourite_removed), Toast.LENGTH_SHORT).show();
        } else {
            tracker.addFavourite(shownSong);
            Toast.makeText(this, getString(R.string.favourite_added), Toast.LENGTH_SHORT).show();
        }
        // The star is redrawn from the tracker rather than flipped, so it reflects what was
        // actually stored.
        refreshFavouriteButton();
    }

    private void showSong(Song song) {
        // Remembering the song lets the favourite button act on whatever the panel now shows.
        shownSong = song;
        panelTitle.setText(song.getTitle());
        panelSubtitle.setText(song.getSubtitle());
        refreshFavouriteButton();
    }

    private void refreshFavouriteButton() {
        // No song yet counts as not favourite, so the star starts off.
        boolean favourite = shownSong != null && tracker.isFavourite(shownSong.getId());
        favouriteButton.setImageResource(favourite ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }

    private void refreshPlayButton() {
        // Playing means ready and not paused, as PlayerService.isPlaying defines it; buffering or
        // a stopped service shows the play icon.
        playButton.setImageResource(PlayerService.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
