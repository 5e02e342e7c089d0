// Stand-in for androidx.recyclerview.widget.LinearLayoutManager (AndroidX RecyclerView library): places the
// RecyclerView's item views one after another, vertically or horizontally, and reports which are visible.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int orientation;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    /**
     * reverseLayout is ignored here, so items always run from the start edge; the library's
     * LinearLayoutManager lays them out from the end when it is true.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        this.orientation = orientation;
    }

    @Override
    boolean isVertical() {
        return orientation == VERTICAL;
    }

    @Override
    int[] measureItems(RecyclerView parent, List<RecyclerView.ViewHolder> holders, int widthSpec, int heightSpec) {
        int horizontalPadding = parent.getPaddingLeft() + parent.getPaddingRight();
        int verticalPadding = parent.getPaddingTop() + parent.getPaddingBottom();
        int along = 0, across = 0;
        for (RecyclerView.ViewHolder holder : holders) {
            View child = holder.itemView;
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int marginsX = lp.leftMargin + lp.rightMargin, marginsY = lp.topMargin + lp.bottomMargin;
            child.measure(
                    childMeasureSpec(widthSpec, horizontalPadding + marginsX, lp.width, !isVertical()),
                    childMeasureSpec(heightSpec, verticalPadding + marginsY, lp.height, isVertical()));
            if (isVertical()) {
                holder.left = lp.leftMargin;
                holder.top = along + lp.topMargin;
                along += child.getMeasuredHeight() + marginsY;
                across = Math.max(across, child.getMeasuredWidth() + marginsX);
            } else {
                holder.left = along + lp.leftMargin;
                holder.top = lp.topMargin;
                along += child.getMeasuredWidth() + marginsX;
                across = Math.max(across, child.getMeasuredHeight() + marginsY);
            }
        }
        return isVertical() ? new int[]{across, along} : new int[]{along, across};
    }

    public int findFirstVisibleItemPosition() {
        return recyclerView == null ? -1 : recyclerView.firstVisible();
    }

    public int findLastVisibleItemPosition() {
        return recyclerView == null ? -1 : recyclerView.lastVisible();
    }

    public int getItemCount() {
        return recyclerView == null ? 0 : recyclerView.getItemCountForLayout();
    }
}
