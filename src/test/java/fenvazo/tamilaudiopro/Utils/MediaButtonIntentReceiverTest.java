/*
 * Sends headset-hook key events as MEDIA_BUTTON broadcasts while a Home song plays. A key down
 * must toggle playback; a key up must change nothing. headset delivers the broadcast, runs the
 * main looper, then lets Phone.runLivingService deliver any PlayerService start the receiver
 * caused.
 */
package fenvazo.tamilaudiopro.Utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.odia.djremix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fenvazo.tamilaudiopro.Activity.MainActivity;
import fenvazo.tamilaudiopro.Activity.PlayerService;
import fenvazo.tamilaudiopro.Activity.PlayerServiceTest;
import phone.Phone;

/** The headset button: a MEDIA_BUTTON broadcast reaches the manifest's receiver, which toggles playback. */
@RunWith(RobolectricTestRunner.class)
public class MediaButtonIntentReceiverTest {

    @Before
    public void boot() {
        Phone.boot();
    }

    @After
    public void end() {
        Phone.endLivingService(PlayerService.class);
    }

    private static void headset(int keyAction) {
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
        button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(keyAction, KeyEvent.KEYCODE_HEADSETHOOK));
        // Sent as an ordered broadcast; the null permission lets any receiver take it.
        Phone.app().sendOrderedBroadcast(button, null);
        shadowOf(Looper.getMainLooper()).idle();
        Phone.runLivingService(PlayerService.class);
        // One more idle runs what the service posted.
        Phone.idleUntil(() -> true);
    }

    @Test
    public void keyDownPausesAndResumesPlayback() {
        MainActivity activity = PlayerServiceTest.startHome();
        PlayerServiceTest.tap(activity, R.id.rv_home_songs, 0);

        headset(KeyEvent.ACTION_DOWN);
        // The first key down pauses, and the second resumes.
        assertFalse(PlayerService.isPlaying());
        headset(KeyEvent.ACTION_DOWN);
        assertTrue(Phone.idleUntil(PlayerService::isPlaying));
    }

    @Test
    public void keyUpDoesNothing() {
        MainActivity activity = PlayerServiceTest.startHome();
        PlayerServiceTest.tap(activity, R.id.rv_home_songs, 0);

        headset(KeyEvent.ACTION_UP);
        assertTrue(PlayerService.isPlaying());
        assertTrue(shadowOf(Phone.app()).getNextStartedService() == null);
    }
}
