// Stand-in for com.nemosofts.library.IconImageView (nemosofts library): an ImageView showing an icon.
package com.nemosofts.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IconImageView extends ImageView {
    public IconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
