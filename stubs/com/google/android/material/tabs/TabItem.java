// Stand-in for com.google.android.material.tabs.TabItem (Material Components): names one tab (android:text)
// inside a TabLayout in a layout file; the TabLayout turns it into a tab and never shows the TabItem itself.
package com.google.android.material.tabs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

public class TabItem extends View {
    final CharSequence text;

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only android:text is read; the real TabItem also reads android:icon and android:layout,
        // which this stub ignores.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        text = a.getText(0);
        a.recycle();
    }
}
