// Stand-in for coreprogress's io.github.lizhangqu.coreprogress.ProgressHelper (the library is not
// served): wraps an OkHttp ResponseBody so that reading its source reports the progress to a
// ProgressUIListener, posted to the main looper (start on the first read, a change whenever the
// whole percent moves, finish at the end).
package io.github.lizhangqu.coreprogress;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public class ProgressHelper {

    public static ResponseBody withProgress(ResponseBody body, ProgressUIListener listener) {
        return new ProgressResponseBody(body, listener);
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final ProgressUIListener listener;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, ProgressUIListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    private final long total = body.contentLength();
                    private long read;
                    private long startTime;
                    private int lastPercent = -1;
                    private boolean started;
                    private boolean finished;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        if (!started) {
                            started = true;
                            startTime = SystemClock.elapsedRealtime();
                            mainHandler.post(() -> listener.onUIProgressStart(total));
                        }
                        long n = super.read(sink, byteCount);
                        if (n > 0) {
                            read += n;
                            final long numBytes = read;
                            final float percent = total > 0 ? (float) numBytes / total : 0f;
                            int whole = (int) (percent * 100);
                            // Reports only when the whole percent moves. With an unknown length
                            // (total -1, so percent stays 0), only the first chunk is reported
                            // before finish. Coreprogress itself paces these calls by elapsed time
                            // instead.
                            if (whole != lastPercent) {
                                lastPercent = whole;
                                long elapsed = Math.max(1, SystemClock.elapsedRealtime() - startTime);
                                final float speed = (float) numBytes / elapsed;
                                mainHandler.post(() -> listener.onUIProgressChanged(numBytes, total, percent, speed));
                            }
                        } else if (n == -1 && !finished) {
                            finished = true;
                            mainHandler.post(listener::onUIProgressFinish);
                        }
                        return n;
                    }
                });
            }
            return source;
        }
    }
}
