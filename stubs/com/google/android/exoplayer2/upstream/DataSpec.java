// Stand-in for ExoPlayer's com.google.android.exoplayer2.upstream.DataSpec: the uri of the media that a DataSource is
// opened on, from its start (position 0) to its end (length -1).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {

    public final Uri uri;
    public final long position;
    public final long length;

    public DataSpec(Uri uri) {
        this.uri = uri;
        this.position = 0;
        this.length = -1;
    }
}
