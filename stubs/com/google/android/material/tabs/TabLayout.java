// Stand-in for com.google.android.material.tabs.TabLayout (Material Components): a row of tabs (TextViews,
// one per TabItem of the layout) with a line under the selected one; a tapped tab is selected and the
// OnTabSelectedListeners told. TabLayoutOnPageChangeListener and ViewPagerOnTabSelectedListener keep a
// ViewPager and the tabs in step.
package com.google.android.material.tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class TabLayout extends LinearLayout {
    private final ArrayList<Tab> tabs = new ArrayList<>();
    private final ArrayList<OnTabSelectedListener> selectedListeners = new ArrayList<>();
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ColorStateList tabTextColors;
    private Tab selectedTab;

    /**
     * Layout attributes such as app:tabIndicatorColor, app:tabTextColor and app:tabMode are not
     * read here, so only the setters below change the colours; the real TabLayout applies them
     * from XML.
     */
    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                context.getResources().getDisplayMetrics());
        indicatorPaint.setColor(0xFFFFFFFF);
    }

    /** A TabItem of the layout becomes a tab; other children are added as they are. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof TabItem) {
            addTab(((TabItem) child).text);
        } else {
            // The real TabLayout throws IllegalArgumentException for any child that is not a
            // TabItem; this stub adds such a child to the row as it is.
            super.addView(child, index, params);
        }
    }

    private void addTab(CharSequence text) {
        final Tab tab = new Tab(tabs.size(), new TextView(getContext()));
        tab.view.setText(text);
        tab.view.setGravity(Gravity.CENTER);
        tab.view.setAllCaps(true);
        if (tabTextColors != null) {
            tab.view.setTextColor(tabTextColors);
        }
        tab.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(tab);
            }
        });
        tabs.add(tab);
        super.addView(tab.view, -1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        if (selectedTab == null) {
            selectTab(tab);
        }
    }

    void selectTab(Tab tab) {
        Tab previous = selectedTab;
        if (previous == tab) {
            for (OnTabSelectedListener listener : new ArrayList<>(selectedListeners)) {
                listener.onTabReselected(tab);
            }
            return;
        }
        selectedTab = tab;
        for (Tab each : tabs) {
            each.view.setSelected(each == tab);
        }
        invalidate();
        if (previous != null) {
            for (OnTabSelectedListener listener : new ArrayList<>(selectedListeners)) {
                listener.onTabUnselected(previous);
            }
        }
        for (OnTabSelectedListener listener : new ArrayList<>(selectedListeners)) {
            listener.onTabSelected(tab);
        }
    }

    public void setTabTextColors(ColorStateList textColor) {
        tabTextColors = textColor;
        for (Tab tab : tabs) {
            tab.view.setTextColor(textColor);
        }
    }

    public void setSelectedTabIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (!selectedListeners.contains(listener)) {
            selectedListeners.add(listener);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selectedTab != null) {
            View view = selectedTab.view;
            canvas.drawRect(view.getLeft(), getHeight() - indicatorHeight, view.getRight(), getHeight(), indicatorPaint);
        }
    }

    /** One tab: its place in the row and the TextView showing it. */
    public static class Tab {
        private final int position;
        final TextView view;

        Tab(int position, TextView view) {
            this.position = position;
            this.view = view;
        }

        public int getPosition() {
            return position;
        }
    }

    /** Told when a tab is selected, unselected or selected again. */
    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /** Selects the tab of the page a ViewPager moves to. */
    public static class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private final TabLayout tabLayout;

        public TabLayoutOnPageChangeListener(TabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        /**
         * Empty in this stub, so the indicator moves only when a page is selected; the real
         * listener moves the indicator along while the pages scroll.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (position >= 0 && position < tabLayout.tabs.size()) {
                tabLayout.selectTab(tabLayout.tabs.get(position));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /** Moves a ViewPager to the page of the selected tab. */
    public static class ViewPagerOnTabSelectedListener implements OnTabSelectedListener {
        private final ViewPager viewPager;

        public ViewPagerOnTabSelectedListener(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        @Override
        public void onTabSelected(Tab tab) {
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(Tab tab) {
        }

        @Override
        public void onTabReselected(Tab tab) {
        }
    }
}
