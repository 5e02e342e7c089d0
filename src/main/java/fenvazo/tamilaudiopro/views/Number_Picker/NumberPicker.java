/*
 * Reads two integers from the layout's attributes in the platform namespace and passes them to
 * setMinValue and setMaxValue right after construction.
 */
package fenvazo.tamilaudiopro.views.Number_Picker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform NumberPicker, its range taken from the layout's android:min (default 0) and android:max
 * (default 59) attributes, which the platform picker itself does not read.
 */
public class NumberPicker extends android.widget.NumberPicker {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attrs is read without a check, so it must not be null.
        setRange(attrs.getAttributeIntValue(ANDROID_NS, "min", 0), attrs.getAttributeIntValue(ANDROID_NS, "max", 59));
    }

    private void setRange(int min, int max) {
        setMinValue(min);
        setMaxValue(max);
    }
}
