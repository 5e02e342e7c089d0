// Stand-in for androidx.viewpager.widget.ViewPager (AndroidX ViewPager library): shows its adapter's current
// page filling the pager (the pages within the offscreen limit are kept, laid out beside it), changes page on
// setCurrentItem or a horizontal swipe, and tells its OnPageChangeListeners.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPager extends ViewGroup {
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;

    private PagerAdapter adapter;
    private int currentItem;
    private int offscreenPageLimit = 1;
    // the pages made so far: positions and the adapter's objects for them, in position order
    private final ArrayList<Integer> itemPositions = new ArrayList<>();
    private final ArrayList<Object> itemObjects = new ArrayList<>();
    private final ArrayList<OnPageChangeListener> pageChangeListeners = new ArrayList<>();
    private final int touchSlop;
    private float downX, downY;
    private boolean dragging;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            for (int i = 0; i < itemObjects.size(); i++) {
                this.adapter.destroyItem(this, itemPositions.get(i), itemObjects.get(i));
            }
            itemPositions.clear();
            itemObjects.clear();
        }
        this.adapter = adapter;
        currentItem = 0;
        populate();
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == currentItem && !itemObjects.isEmpty()) {
            return;
        }
        boolean changed = item != currentItem;
        // The page changes at once; the library's setCurrentItem smooth-scrolls to it once the
        // pager has been laid out.
        currentItem = item;
        populate();
        if (changed) {
            for (OnPageChangeListener listener : new ArrayList<>(pageChangeListeners)) {
                listener.onPageSelected(item);
            }
        }
        for (OnPageChangeListener listener : new ArrayList<>(pageChangeListeners)) {
            listener.onPageScrolled(item, 0f, 0);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOffscreenPageLimit(int limit) {
        limit = Math.max(1, limit);
        if (limit != offscreenPageLimit) {
            offscreenPageLimit = limit;
            populate();
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListeners.add(listener);
    }

    /** Makes the pages within the offscreen limit of the current one and drops the others. */
    private void populate() {
        if (adapter == null) {
            requestLayout();
            return;
        }
        int count = adapter.getCount();
        int first = Math.max(0, currentItem - offscreenPageLimit);
        int last = Math.min(count - 1, currentItem + offscreenPageLimit);
        for (int i = itemObjects.size() - 1; i >= 0; i--) {
            int position = itemPositions.get(i);
            if (position < first || position > last) {
                adapter.destroyItem(this, position, itemObjects.get(i));
                itemPositions.remove(i);
                itemObjects.remove(i);
            }
        }
        for (int position = first; position <= last; position++) {
            if (!itemPositions.contains(position)) {
                int index = 0;
                while (index < itemPositions.size() && itemPositions.get(index) < position) {
                    index++;
                }
                Object object = adapter.instantiateItem(this, position);
                itemPositions.add(index, position);
                itemObjects.add(index, object);
            }
        }
        int current = itemPositions.indexOf(currentItem);
        if (current >= 0) {
            adapter.setPrimaryItem(this, currentItem, itemObjects.get(current));
        }
        requestLayout();
        invalidate();
    }

    /** Position of the page a child view shows, or -1 if it belongs to none. */
    private int positionOf(View child) {
        for (int i = 0; i < itemObjects.size(); i++) {
            if (adapter.isViewFromObject(child, itemObjects.get(i))) {
                return itemPositions.get(i);
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int pageWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int pageHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, pageWidth), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, pageHeight), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pageWidth = r - l - getPaddingLeft() - getPaddingRight();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = adapter == null ? -1 : positionOf(child);
            // a view of no page is kept out of sight, past the last page
            int offset = position < 0 ? count - currentItem + 1 : position - currentItem;
            // The library lays out decor views, such as a tab strip, along its edges rather than
            // among the pages.
            int left = getPaddingLeft() + offset * pageWidth;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
    }

    // ---- swiping between pages ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsDrag(ev)) {
                    beginDrag();
                    return true;
                }
                break;
        }
        return false;
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
        return adapter != null && dx > touchSlop && dx > dy;
    }

    private void beginDrag() {
        if (!dragging) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            dispatchScrollState(SCROLL_STATE_DRAGGING);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsDrag(ev)) {
                    beginDrag();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    float dx = ev.getX() - downX;
                    // The page does not follow the finger while dragging, and any drag past the
                    // slop turns exactly one page on release; the library moves pages with the
                    // finger and picks the target from fling velocity and drag distance.
                    setCurrentItem(dx < 0 ? currentItem + 1 : currentItem - 1);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // The state drops straight to idle, with no settling state in between as the
                    // library reports while the page animates into place.
                    dispatchScrollState(SCROLL_STATE_IDLE);
                }
                break;
        }
        return true;
    }

    private void dispatchScrollState(int state) {
        for (OnPageChangeListener listener : new ArrayList<>(pageChangeListeners)) {
            listener.onPageScrollStateChanged(state);
        }
    }

    /** Told when the shown page changes. */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
