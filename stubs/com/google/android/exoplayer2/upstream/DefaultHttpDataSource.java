// Stand-in for ExoPlayer's com.google.android.exoplayer2.upstream.DefaultHttpDataSource: streams an http(s) uri
// through HttpURLConnection.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultHttpDataSource implements DataSource {

    private final String userAgent;
    private HttpURLConnection connection;
    private InputStream stream;
    private Uri uri;

    public DefaultHttpDataSource(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        // Both timeouts are 25 s here, whereas ExoPlayer's defaults are 8 s each.
        connection.setConnectTimeout(25000);
        connection.setReadTimeout(25000);
        connection.setRequestProperty("User-Agent", userAgent);
        int code = connection.getResponseCode();
        if (code < 200 || code > 299) {
            close();
            // ExoPlayer throws an InvalidResponseCodeException that carries the code; here it is a
            // plain IOException.
            throw new IOException("HTTP " + code + " for " + uri);
        }
        stream = connection.getInputStream();
        return connection.getContentLengthLong();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return stream.read(buffer, offset, readLength);
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        try {
            if (stream != null) {
                stream.close();
            }
        } finally {
            stream = null;
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }
}
