// Stand-in for com.tiagosantos.enchantedviewpager.EnchantedViewPagerAdapter (EnchantedViewPager library): a
// PagerAdapter built on the list of items its pages show.
package com.tiagosantos.enchantedviewpager;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public abstract class EnchantedViewPagerAdapter extends PagerAdapter {
    private final List<?> items;

    public EnchantedViewPagerAdapter(List<?> items) {
        this.items = items;
    }
}
