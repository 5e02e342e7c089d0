// Stand-in for ExoPlayer's com.google.android.exoplayer2.upstream.DefaultDataSource: picks the source by the uri's
// scheme - http(s) through DefaultHttpDataSource, content:// through the ContentResolver, anything else
// (a path, file://) through FileDataSource.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class DefaultDataSource implements DataSource {

    private final Context context;
    private final String userAgent;
    private DataSource fileOrHttp;
    private InputStream contentStream;
    private Uri uri;

    public DefaultDataSource(Context context, String userAgent) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            fileOrHttp = new DefaultHttpDataSource(userAgent);
            return fileOrHttp.open(dataSpec);
        }
        if ("content".equals(scheme)) {
            contentStream = context.getContentResolver().openInputStream(uri);
            if (contentStream == null) {
                throw new FileNotFoundException(uri.toString());
            }
            contentStream.skip(dataSpec.position);
            // The length is never looked up, so a content uri reports -1, whereas ExoPlayer's
            // ContentDataSource reports the length when the provider gives one.
            return dataSpec.length;
        }
        // asset, data and rawresource uris and unknown schemes all land here, whereas ExoPlayer's
        // DefaultDataSource sends them to their own sources and unknown schemes to the http
        // source.
        fileOrHttp = new FileDataSource();
        return fileOrHttp.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return contentStream != null ? contentStream.read(buffer, offset, readLength)
                : fileOrHttp.read(buffer, offset, readLength);
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        try {
            if (contentStream != null) {
                contentStream.close();
            }
            if (fileOrHttp != null) {
                fileOrHttp.close();
            }
        } finally {
            contentStream = null;
            fileOrHttp = null;
        }
    }
}
