// Stands in for androidx.cardview.widget.CardView (AndroidX CardView library): a FrameLayout that holds a card's
// content (no rounded shadow is drawn).
package androidx.cardview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
