// Stands in for androidx.appcompat.widget.Toolbar (AndroidX AppCompat library): the platform
// android.widget.Toolbar, so AppCompatActivity.setSupportActionBar can make it the activity's action bar.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's Toolbar extends ViewGroup, not the platform Toolbar.
 */
public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
