/*
 * Squares the frame by passing the width spec for both dimensions, so the height follows the width
 * and the parent's height constraint is ignored.
 */
package fenvazo.tamilaudiopro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout as tall as it is wide.
 */
public class WidthFitSquareLayout extends FrameLayout {

    public WidthFitSquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
