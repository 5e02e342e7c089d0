/*
 * Draws three bottom-aligned bars whose heights come from a repeating 900 ms ValueAnimator. Each
 * update stores the animated fraction and invalidates, and onDraw turns that fraction into
 * heights. Whether animator is null picks the mode, so stopBars has to null it for the bars to
 * come to rest.
 */
package fenvazo.tamilaudiopro.views.Mini_Equalizer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three small bars that move up and down while a row's song plays: animateBars() starts them, stopBars() stops
 * them (they then rest at a third of the height).
 */
public class EqualizerView extends View {

    private static final int BARS = 3;
    /**
     * Added to the shared fraction so that the bars peak at different moments.
     */
    private static final float[] PHASES = {0f, 0.4f, 0.75f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float fraction;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(Color.parseColor("#E62E2F"));
    }

    public void animateBars() {
        // A second call while the animation runs keeps the current animator and does not add
        // another.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopBars() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        fraction = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Cancelled but not nulled, so until stopBars or animateBars is called the bars are
            // drawn from the last fraction, not at rest.
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width is split into 3*3+1 = 10 units, with 2 units per bar and a 1-unit gap before
        // each bar and after the last; at 100 px the bars start at 10, 40 and 70.
        float gap = getWidth() / (BARS * 3f + 1);
        float barWidth = gap * 2;
        for (int i = 0; i < BARS; i++) {
            float level;
            if (animator == null) {
                level = 1f / 3;
            } else {
                // Each bar follows a triangle wave, shifted by its phase, between 20% and 100% of the height.
                float t = (fraction + PHASES[i]) % 1f;
                // At fraction 0.25 the first bar has t = 0.25, so its level is 0.2 + 0.8*0.5 =
                // 0.6.
                level = 0.2f + 0.8f * (t < 0.5f ? t * 2 : (1 - t) * 2);
            }
            float left = gap + i * (barWidth + gap);
            canvas.drawRect(left, getHeight() * (1 - level), left + barWidth, getHeight(), paint);
        }
    }
}
