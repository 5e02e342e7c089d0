// Stand-in for com.tiagosantos.enchantedviewpager.EnchantedViewPager (EnchantedViewPager library): a ViewPager
// whose pages other than the current one are drawn smaller (useScale) and faded (unless removeAlpha). Pages
// are found by the tag "ENCHANTED_VIEWPAGER_POSITION" + position that EnchantedViewPagerAdapter pages carry.
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class EnchantedViewPager extends ViewPager {
    private static final String PAGE_TAG = "ENCHANTED_VIEWPAGER_POSITION";
    private static final float SIDE_SCALE = 0.9f;
    private static final float SIDE_ALPHA = 0.5f;

    private boolean useScale;
    private boolean useAlpha = true;

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void useScale() {
        useScale = true;
        requestLayout();
    }

    public void removeAlpha() {
        useAlpha = false;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            Object tag = page.getTag();
            boolean current = (PAGE_TAG + getCurrentItem()).equals(tag);
            float scale = useScale && !current ? SIDE_SCALE : 1f;
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(useAlpha && !current && tag != null && tag.toString().startsWith(PAGE_TAG) ? SIDE_ALPHA : 1f);
        }
    }
}
