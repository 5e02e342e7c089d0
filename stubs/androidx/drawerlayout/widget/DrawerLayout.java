// Stands in for androidx.drawerlayout.widget.DrawerLayout (AndroidX DrawerLayout library): a FrameLayout whose
// first children are the screen's content and whose children laid out with layout_gravity start/left or end/right
// are drawers, hidden while closed and shown over the content while open (no swipe or slide animation).
package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;
    public static final int LOCK_MODE_LOCKED_OPEN = 2;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (drawerGravity(child) != 0) {
            child.setVisibility(View.GONE);
        }
    }

    /** LEFT or RIGHT for a drawer child, 0 for content. */
    private int drawerGravity(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (!(params instanceof FrameLayout.LayoutParams)) {
            return 0;
        }
        int gravity = ((FrameLayout.LayoutParams) params).gravity;
        if (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            return 0;
        }
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK
                & (Gravity.LEFT | Gravity.RIGHT);
    }

    private View findDrawer(int gravity) {
        int wanted = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int side = drawerGravity(child);
            if (side != 0 && side == wanted) {
                return child;
            }
        }
        return null;
    }

    private View requireDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + Gravity.toString(gravity));
        }
        return drawer;
    }

    public void openDrawer(int gravity) {
        View drawer = requireDrawer(gravity);
        drawer.setVisibility(View.VISIBLE);
        // bringToFront moves the drawer to the end of the child list, so the getChildAt indexes of
        // the other children shift after an open; the library's DrawerLayout draws open drawers
        // above the content without reordering its children.
        drawer.bringToFront();
    }

    public void closeDrawer(int gravity) {
        requireDrawer(gravity).setVisibility(View.GONE);
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == View.VISIBLE;
    }

    /** Locked closed closes the drawers, locked open opens them. */
    public void setDrawerLockMode(int lockMode) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (drawerGravity(child) != 0) {
                if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
                    child.setVisibility(View.GONE);
                } else if (lockMode == LOCK_MODE_LOCKED_OPEN) {
                    child.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
