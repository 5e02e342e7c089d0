// Stand-in for ExoPlayer's com.google.android.exoplayer2.upstream.DataSpec: the uri of the media and the part of it
// (position, length; length -1 = to the end) that a DataSource is opened on.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {

    public final Uri uri;
    public final long position;
    public final long length;

    public DataSpec(Uri uri) {
        this(uri, 0, -1);
    }

    public DataSpec(Uri uri, long position, long length) {
        this.uri = uri;
        this.position = position;
        this.length = length;
    }
}
