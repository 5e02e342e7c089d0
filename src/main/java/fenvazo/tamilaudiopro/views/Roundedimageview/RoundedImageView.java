/*
 * Clips every draw pass to a rounded rectangle covering the whole view, rebuilt from the current
 * size; the dp radius is converted to pixels on each draw.
 */
package fenvazo.tamilaudiopro.views.Roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn with rounded corners (8dp).
 */
public class RoundedImageView extends ImageView {

    private static final float CORNER_DP = 8f;

    private final Path clip = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 8 dp at density 3.0 gives a 24 px radius.
        float radius = CORNER_DP * getResources().getDisplayMetrics().density;
        clip.reset();
        clip.addRoundRect(0, 0, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
