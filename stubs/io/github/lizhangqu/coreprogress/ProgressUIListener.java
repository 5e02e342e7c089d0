// Stand-in for coreprogress's io.github.lizhangqu.coreprogress.ProgressUIListener (the library is not
// served): receives the progress of a body as it is read, on the main thread.
package io.github.lizhangqu.coreprogress;

public abstract class ProgressUIListener {

    public void onUIProgressStart(long totalBytes) {
    }

    // percent is a fraction (0..1); speed is in bytes per millisecond
    public abstract void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed);

    public void onUIProgressFinish() {
    }
}
