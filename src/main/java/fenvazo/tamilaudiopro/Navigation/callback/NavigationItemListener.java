/*
 * Callback that receives a clicked item's view and its list position.
 */
package fenvazo.tamilaudiopro.Navigation.callback;

import android.view.View;

public interface NavigationItemListener {
    void onItemClick(View view, int position);
}
