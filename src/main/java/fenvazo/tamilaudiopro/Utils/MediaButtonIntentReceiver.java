/*
 * Turns a media-button press into a toggle command for the player service, sent only while that
 * service reports a running instance, and stops the broadcast from reaching further receivers.
 */
package fenvazo.tamilaudiopro.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import fenvazo.tamilaudiopro.Activity.PlayerService;

public class MediaButtonIntentReceiver extends BroadcastReceiver {



    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "Received!", Toast.LENGTH_SHORT).show();
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event ==  null) {
                return;
            }
            // Only the key-down half acts, so a press, which sends down then up, toggles once.
            if (event.getAction() == KeyEvent.ACTION_DOWN && PlayerService.getInstance() != null) {
                Intent action = new Intent(context, PlayerService.class);
                action.setAction("action.ACTION_TOGGLE");
                context.startService(action);
            }
            abortBroadcast();
        }

    }
}
