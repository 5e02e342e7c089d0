// Stand-in for a banner ad view (no ad network is named in the code): a small plain view reading "Ad" that
// ActivityHelper.showBannerAd puts into a banner container.
package ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BannerAdView extends TextView {
    public BannerAdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }
}
