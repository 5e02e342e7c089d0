// Stand-in for androidx.recyclerview.widget.DefaultItemAnimator (AndroidX RecyclerView library); the
// RecyclerView stand-in changes items without animating, so it only needs to exist.
package androidx.recyclerview.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
