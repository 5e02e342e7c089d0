/*
 * Converts density-independent pixels to screen pixels by multiplying by the display's density
 * factor.
 */
package app.ui.display;

import android.content.res.Resources;

public class DensityUtils {
    public static float dpToPx(float dp, Resources resources) {
        return dp * resources.getDisplayMetrics().density;
    }
}
