// Stands in for androidx.fragment.app.FragmentStatePagerAdapter (AndroidX Fragment library): a PagerAdapter whose
// pages are fragments from getItem(position), added by the FragmentManager into the pager itself and removed when
// the pager lets a page go. The current page (setPrimaryItem) gets the user-visible hint and the options menu.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Unlike the AndroidX adapter, a removed page's fragment state is not saved and later restored in
 * instantiateItem, and each page change commits its own transaction instead of one batched in
 * finishUpdate.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private Fragment primaryItem;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (fragments.size() > position && fragments.get(position) != null) {
            return fragments.get(position);
        }
        Fragment fragment = getItem(position);
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);
        fragmentManager.beginTransaction().add(container, fragment).commit();
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragments.size() > position && fragments.get(position) == fragment) {
            fragments.set(position, null);
        }
        if (fragment == primaryItem) {
            primaryItem = null;
        }
        fragmentManager.beginTransaction().remove(fragment).commit();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primaryItem) {
            if (primaryItem != null) {
                primaryItem.setMenuVisibility(false);
                primaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            primaryItem = fragment;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).view == view;
    }
}
