// Stand-in for ExoPlayer's com.google.android.exoplayer2.SimpleExoPlayer (the library is not served here).
// It does not decode or output sound. prepare() reads the whole media through the source's DataSource on a
// background thread, counting its bytes, then reports STATE_READY on the main looper. The media then "plays" by the
// main looper's clock (Handler.postDelayed) for a duration derived from the byte count: 1 second per 16 KB
// (16384 bytes, a 128 kbit/s stream), and STATE_ENDED is reported when that time has run. Pausing holds the clock.
// getAudioSessionId() is a real session id from AudioManager.generateAudioSessionId().
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    /** Bytes of media that count as one second of playback. */
    public static final int BYTES_PER_SECOND = 16 * 1024;

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(context);
        }
    }

    /**
     * Listener calls and the end-of-media timer always run on the main looper, whereas ExoPlayer
     * uses the looper of the thread that built the player and falls back to the main one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final int audioSessionId;
    private volatile int generation;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs;
    private long positionMs;
    private long clockStartedAt;

    private final Runnable endOfMedia = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            setState(STATE_ENDED);
        }
    };

    private SimpleExoPlayer(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioSessionId = audioManager.generateAudioSessionId();
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Reads the media of the source in the background; reports STATE_READY (or an error) on the main looper. */
    public void prepare(final MediaSource mediaSource) {
        final int loadGeneration = ++generation;
        handler.removeCallbacks(endOfMedia);
        positionMs = 0;
        durationMs = 0;
        setState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long bytes = 0;
                Exception error = null;
                DataSource dataSource = mediaSource.createDataSource();
                try {
                    dataSource.open(new DataSpec(mediaSource.getUri()));
                    byte[] buffer = new byte[BYTES_PER_SECOND];
                    int read;
                    while (loadGeneration == generation && (read = dataSource.read(buffer, 0, buffer.length)) != -1) {
                        bytes += read;
                    }
                } catch (Exception e) {
                    error = e;
                } finally {
                    try {
                        dataSource.close();
                    } catch (IOException ignored) {
                    }
                }
                final long total = bytes;
                final Exception failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(loadGeneration, total, failure);
                    }
                });
            }
        }, "SimpleExoPlayer:Loader").start();
    }

    private void onLoaded(int loadGeneration, long bytes, Exception error) {
        if (loadGeneration != generation) {
            return;
        }
        if (error != null) {
            setState(STATE_IDLE);
            ExoPlaybackException exception = new ExoPlaybackException(error);
            for (EventListener listener : listeners) {
                listener.onPlayerError(exception);
            }
            return;
        }
        durationMs = bytes * 1000 / BYTES_PER_SECOND;
        positionMs = 0;
        if (playWhenReady) {
            startClock();
        }
        setState(STATE_READY);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        if (playbackState == STATE_READY && !playWhenReady) {
            positionMs = getCurrentPosition();
            handler.removeCallbacks(endOfMedia);
        }
        this.playWhenReady = playWhenReady;
        if (playbackState == STATE_READY && playWhenReady) {
            startClock();
        }
        notifyState();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /** The playback position in ms: held while paused, running by the main looper's clock while playing. */
    public long getCurrentPosition() {
        if (playbackState == STATE_READY && playWhenReady) {
            return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - clockStartedAt);
        }
        return positionMs;
    }

    /** Stops loading and playback; the player goes back to STATE_IDLE until the next prepare. */
    public void stop() {
        generation++;
        handler.removeCallbacks(endOfMedia);
        positionMs = 0;
        durationMs = 0;
        setState(STATE_IDLE);
    }

    /**
     * Only stops and drops the listeners, so prepare still works afterwards, whereas a released
     * ExoPlayer must not be used again.
     */
    public void release() {
        stop();
        listeners.clear();
    }

    public int getAudioSessionId() {
        return audioSessionId;
    }

    private void startClock() {
        clockStartedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(endOfMedia);
        handler.postDelayed(endOfMedia, Math.max(0, durationMs - positionMs));
    }

    private void setState(int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        notifyState();
    }

    private void notifyState() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
