// Stand-in for ExoPlayer's com.google.android.exoplayer2.ExoPlaybackException: the error a player reports when its
// media cannot be read.
package com.google.android.exoplayer2;

/**
 * ExoPlayer's class carries an error type and is built through factory methods such as
 * createForSource; here any cause is wrapped, with no type.
 */
public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
