// Stands in for androidx.appcompat.widget.SearchView (AndroidX AppCompat library): the platform
// android.widget.SearchView. Its OnQueryTextListener is implemented in the app's code under the real names or the
// short ones (a = onQueryTextChange, b = onQueryTextSubmit); the real names' default bodies call the short ones.
package androidx.appcompat.widget;

import android.content.Context;

public class SearchView extends android.widget.SearchView {

    public SearchView(Context context) {
        super(context);
    }

    public interface OnQueryTextListener extends android.widget.SearchView.OnQueryTextListener {
        @Override
        default boolean onQueryTextSubmit(String query) {
            return b(query);
        }

        @Override
        default boolean onQueryTextChange(String newText) {
            return a(newText);
        }

        /**
         * In the library both methods are abstract; here a listener that overrides neither returns
         * false.
         */
        default boolean a(String newText) {
            return false;
        }

        default boolean b(String query) {
            return false;
        }
    }
}
