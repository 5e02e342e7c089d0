// Stand-in for ExoPlayer's com.google.android.exoplayer2.source.ProgressiveMediaSource: a single media file read from
// start to end through a DataSource made by the given factory.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ProgressiveMediaSource implements MediaSource {

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        /**
         * No extractor is chosen here, whereas ExoPlayer's factory parses the container with a
         * DefaultExtractorsFactory when none is given.
         */
        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(uri, dataSourceFactory);
        }
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    private ProgressiveMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public DataSource createDataSource() {
        return dataSourceFactory.createDataSource();
    }
}
