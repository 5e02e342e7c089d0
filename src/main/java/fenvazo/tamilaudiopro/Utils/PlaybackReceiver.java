/*
 * Broadcast receiver whose onReceive does nothing with any intent it gets.
 */
package fenvazo.tamilaudiopro.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaybackReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {


    }
}
