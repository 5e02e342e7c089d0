// Stand-in for androidx.recyclerview.widget.RecyclerView (AndroidX RecyclerView library): a ViewGroup that
// lays out one child view per adapter item (no recycling), placed by its LayoutManager, scrolls its content,
// reports to OnScrollListeners and passes touches to OnItemTouchListeners before its children.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    private static final int NO_POSITION = -1;
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;

    private Adapter adapter;
    private LayoutManager layoutManager;
    private ItemAnimator itemAnimator;
    private boolean hasFixedSize;
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    private final ArrayList<OnScrollListener> scrollListeners = new ArrayList<>();
    private final ArrayList<OnItemTouchListener> itemTouchListeners = new ArrayList<>();
    private OnItemTouchListener interceptingListener;
    // scroll offset along the layout manager's orientation, in pixels from the start of the content
    private int scrollOffset;
    private int contentWidth;
    private int contentHeight;
    private int scrollState = SCROLL_STATE_IDLE;
    private int lastFirst = NO_POSITION, lastLast = NO_POSITION;
    private final int touchSlop;
    private float downX, downY, lastX, lastY;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---- adapter and layout manager ----

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.observers.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null && !adapter.observers.contains(this)) {
            adapter.observers.add(this);
        }
        scrollOffset = 0;
        // The old adapter's views are gone: the first layout reports its visible range anew.
        lastFirst = lastLast = NO_POSITION;
        rebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (layoutManager != null) {
            layoutManager.recyclerView = null;
        }
        layoutManager = layout;
        if (layout != null) {
            layout.recyclerView = this;
        }
        scrollOffset = 0;
        requestLayout();
    }

    public void setItemAnimator(ItemAnimator animator) {
        // The animator is only stored and never run, so item changes show at once; the library
        // animates them, with a DefaultItemAnimator unless another is set.
        itemAnimator = animator;
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        // Stored but never read here; in the library it lets adapter content changes skip
        // remeasuring the RecyclerView itself.
        this.hasFixedSize = hasFixedSize;
    }

    /** Creates and binds one holder for every adapter item. */
    private void rebuild() {
        removeAllViews();
        holders.clear();
        if (adapter == null) {
            requestLayout();
            return;
        }
        // One holder is made and bound per item up front, and holders are never recycled, unlike
        // the library, which creates views only for the visible area and reuses them.
        int count = adapter.getItemCount();
        for (int position = 0; position < count; position++) {
            ViewHolder holder = createHolder(position);
            holders.add(holder);
            addView(holder.itemView);
        }
        requestLayout();
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private ViewHolder createHolder(int position) {
        int type = adapter.getItemViewType(position);
        ViewHolder holder = adapter.onCreateViewHolder(this, type);
        holder.itemViewType = type;
        holder.position = position;
        if (holder.itemView.getParent() != null) {
            ((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
        }
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    void onItemChanged(int position) {
        if (adapter == null || position < 0 || position >= holders.size()
                || adapter.getItemCount() != holders.size()
                || holders.get(position).itemViewType != adapter.getItemViewType(position)) {
            rebuild();
            return;
        }
        adapter.onBindViewHolder(holders.get(position), position);
        requestLayout();
    }

    void onItemRemoved(int position) {
        if (adapter == null || position < 0 || position >= holders.size()
                || adapter.getItemCount() != holders.size() - 1) {
            rebuild();
            return;
        }
        ViewHolder removed = holders.remove(position);
        removed.position = NO_POSITION;
        removeView(removed.itemView);
        for (int i = position; i < holders.size(); i++) {
            holders.get(i).position = i;
        }
        requestLayout();
    }

    void onDataSetChanged() {
        rebuild();
    }

    int getItemCountForLayout() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    // ---- measuring and layout ----

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int widthMode = MeasureSpec.getMode(widthSpec), widthSize = MeasureSpec.getSize(widthSpec);
        int heightMode = MeasureSpec.getMode(heightSpec), heightSize = MeasureSpec.getSize(heightSpec);
        if (layoutManager == null) {
            contentWidth = contentHeight = 0;
        } else {
            int[] size = layoutManager.measureItems(this, holders, widthSpec, heightSpec);
            contentWidth = size[0];
            contentHeight = size[1];
        }
        int wantedWidth = contentWidth + getPaddingLeft() + getPaddingRight();
        int wantedHeight = contentHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolve(widthMode, widthSize, wantedWidth, getSuggestedMinimumWidth()),
                resolve(heightMode, heightSize, wantedHeight, getSuggestedMinimumHeight()));
    }

    private static int resolve(int mode, int size, int wanted, int minimum) {
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        wanted = Math.max(wanted, minimum);
        return mode == MeasureSpec.AT_MOST ? Math.min(wanted, size) : wanted;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));
        placeChildren();
        int first = firstVisible(), last = lastVisible();
        if (first != lastFirst || last != lastLast) {
            lastFirst = first;
            lastLast = last;
            dispatchOnScrolled(0, 0);
        }
    }

    private boolean isVertical() {
        return layoutManager == null || layoutManager.isVertical();
    }

    private void placeChildren() {
        int dx = isVertical() ? 0 : scrollOffset;
        int dy = isVertical() ? scrollOffset : 0;
        for (ViewHolder holder : holders) {
            View child = holder.itemView;
            int left = getPaddingLeft() + holder.left - dx;
            int top = getPaddingTop() + holder.top - dy;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    private int maxScroll() {
        if (isVertical()) {
            return Math.max(0, contentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
        }
        return Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // The library returns its own RecyclerView.LayoutParams, a MarginLayoutParams subclass;
        // here children get plain MarginLayoutParams.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    // ---- visible positions (used by LinearLayoutManager) ----

    private boolean hasNoSize() {
        return getWidth() == 0 || getHeight() == 0;
    }

    int firstVisible() {
        if (holders.isEmpty()) {
            return NO_POSITION;
        }
        // A view with no size counts every item as visible, so this gives 0 and lastVisible the
        // last index; the library's LinearLayoutManager reports only laid-out children and gives
        // -1 before any exist.
        if (hasNoSize()) {
            return 0;
        }
        for (ViewHolder holder : holders) {
            if (isVisible(holder.itemView)) {
                return holder.position;
            }
        }
        return NO_POSITION;
    }

    int lastVisible() {
        if (holders.isEmpty()) {
            return NO_POSITION;
        }
        if (hasNoSize()) {
            return holders.size() - 1;
        }
        for (int i = holders.size() - 1; i >= 0; i--) {
            if (isVisible(holders.get(i).itemView)) {
                return holders.get(i).position;
            }
        }
        return NO_POSITION;
    }

    private boolean isVisible(View child) {
        if (isVertical()) {
            return child.getBottom() > getPaddingTop() && child.getTop() < getHeight() - getPaddingBottom();
        }
        return child.getRight() > getPaddingLeft() && child.getLeft() < getWidth() - getPaddingRight();
    }

    // ---- scrolling ----

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    @Override
    public void scrollBy(int x, int y) {
        scrollContentBy(isVertical() ? y : x);
    }

    /** Moves the content by delta pixels along the orientation; returns the distance really moved. */
    private int scrollContentBy(int delta) {
        int target = Math.max(0, Math.min(scrollOffset + delta, maxScroll()));
        int moved = target - scrollOffset;
        if (moved == 0) {
            return 0;
        }
        scrollOffset = target;
        for (ViewHolder holder : holders) {
            if (isVertical()) {
                holder.itemView.offsetTopAndBottom(-moved);
            } else {
                holder.itemView.offsetLeftAndRight(-moved);
            }
        }
        invalidate();
        lastFirst = firstVisible();
        lastLast = lastVisible();
        if (isVertical()) {
            dispatchOnScrolled(0, moved);
        } else {
            dispatchOnScrolled(moved, 0);
        }
        return moved;
    }

    public void smoothScrollToPosition(int position) {
        if (position < 0 || position >= holders.size()) {
            return;
        }
        // The scroll is done at once and the state goes to settling and back to idle within this
        // call; the library animates it over later frames.
        setScrollState(SCROLL_STATE_SETTLING);
        scrollContentBy(distanceToShow(position));
        setScrollState(SCROLL_STATE_IDLE);
    }

    /** Distance to scroll so the item is fully in view, the least that does it. */
    private int distanceToShow(int position) {
        ViewHolder holder = holders.get(position);
        int start = isVertical() ? holder.top : holder.left;
        int size = isVertical() ? holder.itemView.getMeasuredHeight() : holder.itemView.getMeasuredWidth();
        int viewport = isVertical() ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
        if (start < scrollOffset || viewport <= 0) {
            return start - scrollOffset;
        }
        if (start + size > scrollOffset + viewport) {
            return start + size - viewport - scrollOffset;
        }
        return 0;
    }

    private void setScrollState(int state) {
        if (state == scrollState) {
            return;
        }
        scrollState = state;
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollStateChanged(this, state);
        }
    }

    private void dispatchOnScrolled(int dx, int dy) {
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrolled(this, dx, dy);
        }
    }

    // ---- children and touches ----

    public View findChildViewUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            float tx = child.getTranslationX(), ty = child.getTranslationY();
            if (x >= child.getLeft() + tx && x <= child.getRight() + tx
                    && y >= child.getTop() + ty && y <= child.getBottom() + ty) {
                return child;
            }
        }
        return null;
    }

    public int getChildAdapterPosition(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder.position;
            }
        }
        return NO_POSITION;
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        itemTouchListeners.add(listener);
    }

    private boolean findInterceptingListener(MotionEvent e) {
        for (OnItemTouchListener listener : new ArrayList<>(itemTouchListeners)) {
            if (listener.onInterceptTouchEvent(this, e) && e.getAction() != MotionEvent.ACTION_CANCEL) {
                interceptingListener = listener;
                return true;
            }
        }
        return false;
    }

    private boolean dispatchToItemTouchListeners(MotionEvent e) {
        if (interceptingListener == null) {
            return e.getAction() != MotionEvent.ACTION_DOWN && findInterceptingListener(e);
        }
        interceptingListener.onTouchEvent(this, e);
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            interceptingListener = null;
        }
        return true;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        for (OnItemTouchListener listener : new ArrayList<>(itemTouchListeners)) {
            listener.onRequestDisallowInterceptTouchEvent(disallow);
        }
        super.requestDisallowInterceptTouchEvent(disallow);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        interceptingListener = null;
        if (findInterceptingListener(e)) {
            return true;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsDrag(e)) {
                    setScrollState(SCROLL_STATE_DRAGGING);
                    lastX = e.getX();
                    lastY = e.getY();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setScrollState(SCROLL_STATE_IDLE);
                break;
        }
        return false;
    }

    private boolean startsDrag(MotionEvent e) {
        float moved = isVertical() ? e.getY() - downY : e.getX() - downX;
        return Math.abs(moved) > touchSlop && maxScroll() > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (dispatchToItemTouchListeners(e)) {
            return true;
        }
        if (layoutManager == null) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollState != SCROLL_STATE_DRAGGING && startsDrag(e)) {
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    float delta = isVertical() ? lastY - e.getY() : lastX - e.getX();
                    scrollContentBy((int) delta);
                }
                lastX = e.getX();
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger stops the list dead with no fling, unlike the library, which
                // flings by the release velocity and reports settling until it stops.
                setScrollState(SCROLL_STATE_IDLE);
                break;
        }
        return true;
    }

    // ---- nested types ----

    /** Supplies the item views; a RecyclerView rebuilds its children when told of changes. */
    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_POSITION;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView view : new ArrayList<>(observers)) {
                view.onDataSetChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            for (RecyclerView view : new ArrayList<>(observers)) {
                view.onItemChanged(position);
            }
        }

        public final void notifyItemRemoved(int position) {
            for (RecyclerView view : new ArrayList<>(observers)) {
                view.onItemRemoved(position);
            }
        }
    }

    /** Holds one item's view and knows the item's position. */
    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int itemViewType;
        // place of the item within the content, set by the LayoutManager while measuring
        int left, top;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    /** Measures the item views and gives each its place in the content. */
    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        abstract boolean isVertical();

        /** Measures every holder's view, sets its place, and returns the content's {width, height}. */
        abstract int[] measureItems(RecyclerView parent, List<ViewHolder> holders, int widthSpec, int heightSpec);

        /** Measure spec for a child along an axis; scrolling axes leave wrapped and matched children unbounded. */
        static int childMeasureSpec(int parentSpec, int padding, int childDimension, boolean canScroll) {
            int parentMode = MeasureSpec.getMode(parentSpec);
            int size = Math.max(0, MeasureSpec.getSize(parentSpec) - padding);
            if (childDimension >= 0) {
                return MeasureSpec.makeMeasureSpec(childDimension, MeasureSpec.EXACTLY);
            }
            if (canScroll) {
                if (childDimension == ViewGroup.LayoutParams.MATCH_PARENT && parentMode != MeasureSpec.UNSPECIFIED) {
                    return MeasureSpec.makeMeasureSpec(size, parentMode);
                }
                return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            if (parentMode == MeasureSpec.UNSPECIFIED) {
                return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            if (childDimension == ViewGroup.LayoutParams.MATCH_PARENT) {
                return MeasureSpec.makeMeasureSpec(size, parentMode);
            }
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
        }
    }

    /** Told when the list scrolls. */
    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** Sees the list's touch events before its children do. */
    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }

    /** Item change animations; this stand-in changes items without animating. */
    public abstract static class ItemAnimator {
    }
}
