// Stand-in for ExoPlayer's com.google.android.exoplayer2.source.MediaSource: what SimpleExoPlayer.prepare takes.
// In this stand-in a media source is one uri and the DataSource that reads it.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Neither method is part of ExoPlayer's MediaSource, which the player prepares into media periods
 * instead of reading a DataSource itself.
 */
public interface MediaSource {

    Uri getUri();

    DataSource createDataSource();
}
