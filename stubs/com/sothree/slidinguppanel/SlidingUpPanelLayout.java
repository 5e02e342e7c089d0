// Stand-in for com.sothree.slidinguppanel.SlidingUpPanelLayout (AndroidSlidingUpPanel library): a layout whose
// first child is the main content and whose second child is a panel at the bottom. COLLAPSED shows the
// panel's top strip (68dp) under the content, EXPANDED (and ANCHORED) slides it up over the content, HIDDEN
// slides it out of sight. The panel is moved by setPanelState or by dragging it.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingUpPanelLayout extends ViewGroup {
    /** Where the panel is. */
    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    private final int panelHeight;
    private final int touchSlop;
    private PanelState slideState = PanelState.COLLAPSED;
    // 0 collapsed, 1 expanded, below 0 hidden
    private float slideOffset;
    private float downX, downY;
    private int dragStartTop;
    private boolean dragging;

    /**
     * Attributes such as umanoPanelHeight are not read, so the panel strip is always 68dp and no
     * shadow or fade colour is drawn; the real layout reads them and by default dims the main
     * content as the panel expands.
     */
    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        panelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68,
                context.getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PanelState getPanelState() {
        return slideState;
    }

    public void setPanelState(PanelState state) {
        if (state == null || state == PanelState.DRAGGING) {
            throw new IllegalArgumentException("Panel state cannot be null or DRAGGING.");
        }
        if (state == slideState || slideState == PanelState.DRAGGING) {
            return;
        }
        // The real layout animates the panel to its new place; this stub jumps it there at once.
        switch (state) {
            case EXPANDED:
            case ANCHORED:
                slideOffset = 1f;
                break;
            case COLLAPSED:
                slideOffset = 0f;
                break;
            default:
                slideOffset = panelHeight == 0 ? -1f : -(float) panelHeight / slideRange();
                break;
        }
        placePanel();
        setPanelStateInternal(state);
    }

    private void setPanelStateInternal(PanelState state) {
        if (slideState == state) {
            return;
        }
        slideState = state;
        View panel = getPanel();
        if (panel != null) {
            panel.setVisibility(state == PanelState.HIDDEN ? INVISIBLE : VISIBLE);
        }
        requestLayout();
    }

    private View getMain() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /** How far the panel travels between collapsed and expanded. */
    private int slideRange() {
        View panel = getPanel();
        return panel == null ? 0 : Math.max(1, panel.getMeasuredHeight() - panelHeight);
    }

    /** Top of the panel for the current slide offset. */
    private int panelTop() {
        return getMeasuredHeight() - getPaddingBottom() - panelHeight - (int) (slideOffset * slideRange());
    }

    private void placePanel() {
        View panel = getPanel();
        if (panel != null && panel.getHeight() > 0) {
            panel.offsetTopAndBottom(panelTop() - panel.getTop());
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure modes are ignored here; the real layout throws IllegalStateException unless both
        // width and height are exact or MATCH_PARENT.
        int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        View main = getMain(), panel = getPanel();
        if (main != null) {
            int mainHeight = slideState == PanelState.HIDDEN ? innerHeight : innerHeight - panelHeight;
            main.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, mainHeight), MeasureSpec.EXACTLY));
        }
        if (panel != null) {
            LayoutParams lp = panel.getLayoutParams();
            int panelSpec = lp.height >= 0
                    ? MeasureSpec.makeMeasureSpec(Math.min(lp.height, innerHeight), MeasureSpec.EXACTLY)
                    : lp.height == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
            panel.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), panelSpec);
        }
        // The real layout throws IllegalStateException unless it has exactly two children; this
        // stub measures any further children and lays them out at the top-left.
        for (int i = 2; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View main = getMain(), panel = getPanel();
        if (main != null) {
            main.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + main.getMeasuredWidth(),
                    getPaddingTop() + main.getMeasuredHeight());
        }
        if (panel != null) {
            if (slideState == PanelState.HIDDEN) {
                slideOffset = -(float) panelHeight / slideRange();
            }
            int top = panelTop();
            panel.layout(getPaddingLeft(), top, getPaddingLeft() + panel.getMeasuredWidth(),
                    top + panel.getMeasuredHeight());
        }
        for (int i = 2; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
    }

    // ---- dragging the panel ----

    private boolean isPanelUnder(float x, float y) {
        View panel = getPanel();
        return panel != null && slideState != PanelState.HIDDEN && x >= panel.getLeft() && x < panel.getRight()
                && y >= panel.getTop() && y < panel.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs(ev.getY() - downY);
                if (dy > touchSlop && dy > Math.abs(ev.getX() - downX) && isPanelUnder(downX, downY)) {
                    startDrag();
                    return true;
                }
                break;
        }
        return false;
    }

    private void startDrag() {
        dragging = true;
        dragStartTop = getPanel().getTop();
        setPanelStateInternal(PanelState.DRAGGING);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return isPanelUnder(downX, downY);
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop && isPanelUnder(downX, downY)) {
                    startDrag();
                }
                if (dragging) {
                    int collapsedTop = getMeasuredHeight() - getPaddingBottom() - panelHeight;
                    int top = Math.max(collapsedTop - slideRange(),
                            Math.min(collapsedTop, dragStartTop + (int) (ev.getY() - downY)));
                    slideOffset = (float) (collapsedTop - top) / slideRange();
                    placePanel();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Only the drag direction and offset decide here: an upward drag expands past
                    // 0.1, any other must end above 0.9, and the panel jumps without animation;
                    // the real layout lets ViewDragHelper settle it and takes the fling speed into
                    // account.
                    boolean expand = ev.getY() < downY ? slideOffset > 0.1f : slideOffset > 0.9f;
                    slideOffset = expand ? 1f : 0f;
                    placePanel();
                    setPanelStateInternal(expand ? PanelState.EXPANDED : PanelState.COLLAPSED);
                }
                return true;
        }
        return false;
    }
}
