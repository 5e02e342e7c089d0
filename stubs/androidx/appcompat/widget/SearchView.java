// Stands in for androidx.appcompat.widget.SearchView (AndroidX AppCompat library): the platform
// android.widget.SearchView.
package androidx.appcompat.widget;

import android.content.Context;

public class SearchView extends android.widget.SearchView {

    public SearchView(Context context) {
        super(context);
    }

    public interface OnQueryTextListener extends android.widget.SearchView.OnQueryTextListener {
    }
}
