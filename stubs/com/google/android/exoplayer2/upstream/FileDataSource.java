// Stand-in for ExoPlayer's com.google.android.exoplayer2.upstream.FileDataSource: reads a local file
// (a path or a file:// uri) from DataSpec.position on.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileDataSource implements DataSource {

    /** Thrown when a file cannot be opened or read. */
    public static class FileDataSourceException extends IOException {
        public FileDataSourceException(IOException cause) {
            super(cause);
        }
    }

    private RandomAccessFile file;
    private Uri uri;
    private long bytesRemaining;

    @Override
    public long open(DataSpec dataSpec) throws FileDataSourceException {
        try {
            uri = dataSpec.uri;
            String path = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
            file = new RandomAccessFile(path, "r");
            file.seek(dataSpec.position);
            // A position past the end leaves bytesRemaining negative, so every read returns -1,
            // whereas ExoPlayer's FileDataSource throws an EOFException from open.
            bytesRemaining = dataSpec.length == -1 ? file.length() - dataSpec.position : dataSpec.length;
            return bytesRemaining;
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws FileDataSourceException {
        if (bytesRemaining <= 0) {
            return -1;
        }
        try {
            int read = file.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
            if (read > 0) {
                bytesRemaining -= read;
            }
            return read;
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        }
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws FileDataSourceException {
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        } finally {
            file = null;
        }
    }
}
