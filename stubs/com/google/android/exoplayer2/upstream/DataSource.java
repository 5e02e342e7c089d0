// Stand-in for ExoPlayer's com.google.android.exoplayer2.upstream.DataSource (the library is not served here):
// a source of bytes that the player opens, reads to the end and closes.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    /** Makes a new DataSource for each media item the player prepares. */
    interface Factory {
        DataSource createDataSource();
    }

    /** Opens the source at dataSpec; returns the number of bytes that can be read, or -1 when unknown. */
    long open(DataSpec dataSpec) throws IOException;

    /** Reads up to readLength bytes into buffer at offset; returns the count read, or -1 at the end. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;
}
