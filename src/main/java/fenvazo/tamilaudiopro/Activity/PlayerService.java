/*
 * Runs playback for the whole app as a started service whose static fields let screens query and
 * steer it without binding. Screens send ACTION_* intents, and onStartCommand dispatches them to
 * play, toggle, next or previous, which move AppState.currentIndex before play() prepares the
 * song. Player state changes flow back through onPlayerStateChanged into AppState flags, the
 * single static PlayerCallback and an EventBus now-playing event. A foreground notification is
 * shown for each song.
 */
package fenvazo.tamilaudiopro.Activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.odia.djremix.R;

import java.io.File;

import app.model.Album;
import app.model.Song;
import app.security.AppState;
import fenvazo.tamilaudiopro.Receiver.PlayerCallback;
import fenvazo.tamilaudiopro.Utils.DownloadTracker;
import fenvazo.tamilaudiopro.Utils.EncryptedFileDataSource;
import fenvazo.tamilaudiopro.Utils.EventBusHolder;

/**
 * Plays the queue AppState.playQueue from AppState.currentIndex. A downloaded song (getPath() set) is read
 * through EncryptedFileDataSource, any other song by its getUrl() (http, file path or content uri).
 */
public class PlayerService extends Service implements Player.EventListener {

    public static final String ACTION_PLAY = "action.ACTION_PLAY";
    public static final String ACTION_TOGGLE = "action.ACTION_TOGGLE";
    public static final String ACTION_NEXT = "action.ACTION_NEXT";
    public static final String ACTION_PREVIOUS = "action.ACTION_PREVIOUS";

    private static final int NOTIFICATION_ID = 101;
    private static final String CHANNEL_ID = "player";

    /**
     * Public and static so other screens can test it for null; it is null before onCreate and
     * after onDestroy.
     */
    public static SimpleExoPlayer player;
    private static PlayerService instance;
    /**
     * Only one callback is held at a time; the latest setPlayerCallback wins.
     */
    private static PlayerCallback playerCallback;

    private DownloadTracker tracker;
    private Song currentSong;

    public static PlayerService getInstance() {
        return instance;
    }

    /** True while the service exists. */
    public static boolean isRunning() {
        return instance != null;
    }

    /** True while a song is sounding (ready and not paused). */
    public static boolean isPlaying() {
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY;
    }

    /** The panel that is told when a song starts and what it is. */
    public static void setPlayerCallback(PlayerCallback callback) {
        playerCallback = callback;
    }

    public static PlayerCallback getPlayerCallback() {
        return playerCallback;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        tracker = new DownloadTracker(this);
        // One player lives as long as the service; each play() prepares it again rather than
        // building a new one.
        player = new SimpleExoPlayer.Builder(this).build();
        player.addListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action that matches no branch; START_NOT_STICKY asks the
        // system not to recreate the service after killing it.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            play();
        } else if (ACTION_TOGGLE.equals(action)) {
            toggle();
        } else if (ACTION_NEXT.equals(action)) {
            next();
        } else if (ACTION_PREVIOUS.equals(action)) {
            previous();
        }
        return START_NOT_STICKY;
    }

    /** Plays AppState.playQueue.get(AppState.currentIndex) from its start. */
    public void play() {
        if (AppState.playQueue.isEmpty()) {
            return;
        }
        // A stale index is reset: with a queue of 3 and index 5, song 0 plays.
        if (AppState.currentIndex < 0 || AppState.currentIndex >= AppState.playQueue.size()) {
            AppState.currentIndex = 0;
        }
        final Song song = AppState.playQueue.get(AppState.currentIndex);
        currentSong = song;
        DataSource.Factory factory;
        Uri uri;
        // A stored path is used only if the file still exists; a deleted download falls back to
        // streaming getUrl().
        if (song.getPath() != null && new File(song.getPath()).exists()) {
            uri = Uri.fromFile(new File(song.getPath()));
            factory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    // The factory creates a fresh data source each time the player asks, reading
                    // the file at the song's path through EncryptedFileDataSource.
                    return new EncryptedFileDataSource(PlayerService.this, song.getPath());
                }
            };
        } else {
            uri = Uri.parse(song.getUrl());
            factory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    // DefaultDataSource picks its source from the uri scheme, which covers http,
                    // file and content uris; the app name serves as its user agent.
                    return new DefaultDataSource(PlayerService.this, getString(R.string.app_name));
                }
            };
        }
        // prepare loads the new source in place of the old one, and playWhenReady starts sound
        // once it is ready, which then triggers onPlayerStateChanged.
        player.prepare(new ProgressiveMediaSource.Factory(factory).createMediaSource(uri));
        player.setPlayWhenReady(true);
        // The recent entry records whether the song came over http or https.
        tracker.addRecent(song, isOnline(song));
        showNotification(song);
        if (playerCallback != null) {
            playerCallback.onTrackInfo(song.getTitle(), song.getSubtitle(), song.getCategoryName());
        }
    }

    /** Pauses a sounding song, resumes a paused one, or starts the current song when none is loaded. */
    public void toggle() {
        // With no song, an idle player or an ended one there is nothing to resume, so the current
        // queue entry restarts.
        if (currentSong == null || player.getPlaybackState() == Player.STATE_IDLE
                || player.getPlaybackState() == Player.STATE_ENDED) {
            play();
        } else {
            player.setPlayWhenReady(!player.getPlayWhenReady());
        }
    }

    /** The next song of the queue; after the last comes the first. */
    public void next() {
        if (AppState.playQueue.isEmpty()) {
            return;
        }
        // Wraps around: a queue of 4 at index 3 goes to 0.
        AppState.currentIndex = (AppState.currentIndex + 1) % AppState.playQueue.size();
        play();
    }

    /** The previous song of the queue; before the first comes the last. */
    public void previous() {
        if (AppState.playQueue.isEmpty()) {
            return;
        }
        // Index 0, or -1 before anything has played, goes to the last entry: a size of 4 gives 3.
        AppState.currentIndex = AppState.currentIndex <= 0 ? AppState.playQueue.size() - 1 : AppState.currentIndex - 1;
        play();
    }

    /** Stops playback and the service. */
    public void stop() {
        // currentSong is cleared before postNowPlaying so the event carries the empty Album;
        // stopSelf leads to onDestroy, which releases the player.
        player.stop();
        currentSong = null;
        AppState.isPlaying = false;
        AppState.isDark = false;
        stopForeground(true);
        stopSelf();
        postNowPlaying();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only the ready state updates AppState; buffering and idle are ignored, and reaching the
        // end plays the next song, so the queue loops without end.
        if (playbackState == Player.STATE_READY && playWhenReady) {
            AppState.isPlaying = true;
            AppState.isDark = true;
            if (playerCallback != null) {
                playerCallback.onStart();
            }
            postNowPlaying();
        } else if (playbackState == Player.STATE_READY) {
            AppState.isPlaying = false;
            postNowPlaying();
        } else if (playbackState == Player.STATE_ENDED) {
            next();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The song is not skipped; the flags and panels are updated so that the play icon comes
        // back.
        error.printStackTrace();
        AppState.isPlaying = false;
        Toast.makeText(this, getString(R.string.player_error), Toast.LENGTH_SHORT).show();
        postNowPlaying();
    }

    @Override
    public void onDestroy() {
        // player is set to null after release so static checks such as isPlaying and openEqualizer
        // see that no player exists.
        if (player != null) {
            player.release();
            player = null;
        }
        AppState.isPlaying = false;
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static boolean isOnline(Song song) {
        String url = song.getUrl();
        // Only http and https count as online; a file path or a content uri does not.
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** The now-playing refresh: the song lists redraw which row plays. */
    private void postNowPlaying() {
        Song song = currentSong;
        // The Album serves only as the event, built from the song's id, title, image, thumbnail
        // and subtitle, or from empty strings when nothing is current.
        EventBusHolder.getEventBus().post(song == null ? new Album("", "", "", "", "")
                : new Album(song.getId(), song.getTitle(), song.getImage(), song.getThumbnail(), song.getSubtitle()));
    }

    private void showNotification(Song song) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel that already exists changes nothing, so doing it for each song
            // still leaves one channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.player_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Intent open = new Intent(this, MainActivity.class);
        // SINGLE_TOP reuses MainActivity when it is already on top instead of stacking a new copy.
        open.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent content = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(song.getTitle())
                .setContentText(song.getSubtitle())
                .setContentIntent(content)
                .setOngoing(true);
        // Using the same id each time makes each song's notification replace the previous one.
        startForeground(NOTIFICATION_ID, builder.build());
    }
}
