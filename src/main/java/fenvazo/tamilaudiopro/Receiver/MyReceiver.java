/*
 * Resets the DurationParser flag and stops the running PlayerService, if there is one.
 */
package fenvazo.tamilaudiopro.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fenvazo.tamilaudiopro.Activity.PlayerService;
import fenvazo.tamilaudiopro.Utils.DurationParser;

/**
 * The sleep timer's alarm (set in HomeFragment.showTimerDialog): stops playback and clears the pending-timer flag.
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DurationParser.paused = false;
        PlayerService service = PlayerService.getInstance();
        // No instance means nothing is playing, so there is nothing to stop.
        if (service != null) {
            service.stop();
        }
    }
}
