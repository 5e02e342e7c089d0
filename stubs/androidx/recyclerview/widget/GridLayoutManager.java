// Stand-in for androidx.recyclerview.widget.GridLayoutManager (AndroidX RecyclerView library): places the
// RecyclerView's item views in rows of spanCount equal columns; a SpanSizeLookup lets an item take several
// columns (a full-width footer takes them all).
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class GridLayoutManager extends LinearLayoutManager {
    private final int spanCount;
    private SpanSizeLookup spanSizeLookup = new SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return 1;
        }
    };

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        }
        this.spanCount = spanCount;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    public int getSpanCount() {
        return spanCount;
    }

    @Override
    int[] measureItems(RecyclerView parent, List<RecyclerView.ViewHolder> holders, int widthSpec, int heightSpec) {
        int horizontalPadding = parent.getPaddingLeft() + parent.getPaddingRight();
        int verticalPadding = parent.getPaddingTop() + parent.getPaddingBottom();
        boolean widthKnown = View.MeasureSpec.getMode(widthSpec) != View.MeasureSpec.UNSPECIFIED;
        // Integer division drops the leftover pixels, so 100 px over 3 columns gives 33 px columns
        // with 1 px unused; AndroidX spreads the remainder across the column borders.
        int columnWidth = widthKnown
                ? Math.max(0, View.MeasureSpec.getSize(widthSpec) - horizontalPadding) / spanCount : 0;
        if (!widthKnown) {
            // no width to share: the widest item sets the column width
            for (RecyclerView.ViewHolder holder : holders) {
                holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                columnWidth = Math.max(columnWidth, holder.itemView.getMeasuredWidth());
            }
        }
        int rowTop = 0, rowHeight = 0, span = 0;
        for (RecyclerView.ViewHolder holder : holders) {
            // A span size outside 1..spanCount is clamped here, for example 5 with spanCount 2
            // gives 2; AndroidX throws IllegalArgumentException for more spans than spanCount.
            int size = Math.max(1, Math.min(spanCount, spanSizeLookup.getSpanSize(holder.getAdapterPosition())));
            if (span + size > spanCount) {
                rowTop += rowHeight;
                rowHeight = 0;
                span = 0;
            }
            View child = holder.itemView;
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int marginsX = lp.leftMargin + lp.rightMargin, marginsY = lp.topMargin + lp.bottomMargin;
            int cellSpec = View.MeasureSpec.makeMeasureSpec(columnWidth * size, View.MeasureSpec.EXACTLY);
            child.measure(childMeasureSpec(cellSpec, marginsX, lp.width, false),
                    childMeasureSpec(heightSpec, verticalPadding + marginsY, lp.height, true));
            holder.left = span * columnWidth + lp.leftMargin;
            holder.top = rowTop + lp.topMargin;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + marginsY);
            span += size;
        }
        return new int[]{columnWidth * spanCount, rowTop + rowHeight};
    }

    /** Tells how many columns the item at a position takes. */
    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int position);
    }
}
