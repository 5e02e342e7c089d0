// Stand-in for com.google.android.material.floatingactionbutton.FloatingActionButton (Material Components):
// an image button that callers show and hide (the app's code calls them by their short names t and l).
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Visibility switches at once, whereas Material's button animates scale and alpha when it is
     * laid out.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    /** Short name of {@link #show}, which the app's code uses. */
    public void t() { show(); }

    public void hide() {
        setVisibility(GONE);
    }

    /** Short name of {@link #hide}, which the app's code uses. */
    public void l() { hide(); }
}
