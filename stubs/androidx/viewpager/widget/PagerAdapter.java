// Stand-in for androidx.viewpager.widget.PagerAdapter (AndroidX ViewPager library): supplies a ViewPager's
// pages.
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike AndroidX, this stub offers no notifyDataSetChanged and no data set observers.
 */
public abstract class PagerAdapter {
    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    public abstract boolean isViewFromObject(View view, Object object);

    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    public abstract int getCount();
}
