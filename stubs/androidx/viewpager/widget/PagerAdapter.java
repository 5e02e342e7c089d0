// Stand-in for androidx.viewpager.widget.PagerAdapter (AndroidX ViewPager library): supplies a ViewPager's
// pages. Each method is offered under its real name, whose default body calls the short name some callers
// override (h instantiateItem, a destroyItem, i isViewFromObject, e getItemPosition, d getCount).
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    public Object instantiateItem(ViewGroup container, int position) {
        return h(container, position);
    }

    /** Short name of {@link #instantiateItem}. */
    public Object h(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        a(container, position, object);
    }

    /** Short name of {@link #destroyItem}. */
    public void a(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    public boolean isViewFromObject(View view, Object object) {
        return i(view, object);
    }

    /** Short name of {@link #isViewFromObject}. */
    public boolean i(View view, Object object) {
        throw new UnsupportedOperationException("Required method isViewFromObject was not overridden");
    }

    /** Short name of getItemPosition (BannerPagerAdapter overrides it). */
    public int e(Object object) {
        return -1; // POSITION_UNCHANGED
    }

    public int getCount() {
        return d();
    }

    /** Short name of {@link #getCount}. */
    public int d() {
        throw new UnsupportedOperationException("Required method getCount was not overridden");
    }
}
