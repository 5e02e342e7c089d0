/*
 * Checks Home's timer entry from start to end. Tapping the artist view opens the setting dialog
 * once audio plays, and the chosen hours and minutes schedule an alarm and a countdown. A second
 * tap while a timer runs offers cancelling, and sending the alarm's PendingIntent stops playback.
 * PlayerServiceTest's helpers start Home and a song, and the living PlayerService is destroyed
 * after each test.
 */
package fenvazo.tamilaudiopro.Receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.odia.djremix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.security.AppState;
import fenvazo.tamilaudiopro.Activity.MainActivity;
import fenvazo.tamilaudiopro.Activity.PlayerService;
import fenvazo.tamilaudiopro.Activity.PlayerServiceTest;
import fenvazo.tamilaudiopro.Utils.DurationParser;
import phone.Phone;

/** The sleep timer: Home's timer entry, its dialogs, the alarm and MyReceiver stopping playback. */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    @Before
    public void boot() {
        Phone.boot();
        // DurationParser.paused is static, so each test starts with it false whatever an earlier
        // test left.
        DurationParser.paused = false;
    }

    @After
    public void end() {
        Phone.endLivingService(PlayerService.class);
    }

    private static Dialog setTimer(MainActivity activity, int hours, int minutes) {
        // The artist view opens the dialog; its two pickers take the values and button_dialog
        // confirms them.
        activity.findViewById(R.id.artist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.hours_picker)).setValue(hours);
        ((NumberPicker) dialog.findViewById(R.id.minute_picker)).setValue(minutes);
        dialog.findViewById(R.id.button_dialog).performClick();
        // Returned so the caller can check that confirming closed it.
        return dialog;
    }

    @Test
    public void timerCountsDownCanBeCancelledAndWhenItFiresStopsPlayback() {
        MainActivity activity = PlayerServiceTest.startHome();
        TextView countdown = activity.findViewById(R.id.textView_timer);
        View stopText = activity.findViewById(R.id.textView_stoptimer);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        activity.findViewById(R.id.artist).performClick(); // no audio yet: no dialog
        assertNull(ShadowDialog.getLatestDialog());

        PlayerServiceTest.tap(activity, R.id.rv_home_songs, 0);
        // Starting playback sets AppState.isDark; the fired alarm clears it again.
        assertTrue(AppState.isDark);

        Dialog dialog = setTimer(activity, 1, 30);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // 1 h 30 min is 90 * 60 * 1000 = 5,400,000 ms after now; the 5 s tolerance covers the time
        // between scheduling and this check.
        assertEquals(90 * 60 * 1000L, alarm.getTriggerAtMs() - System.currentTimeMillis(), 5000);
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals(View.GONE, stopText.getVisibility());
        // A millisecond may pass between setting the alarm and showing the time left.
        assertTrue(countdown.getText().toString().matches("01:(30:00|29:59)"));

        activity.findViewById(R.id.artist).performClick(); // a timer runs: the cancel dialog
        androidx.appcompat.app.AlertDialog cancel = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        cancel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the cancel removes the scheduled alarm and shows textView_stoptimer, while
        // playback goes on.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals(View.VISIBLE, stopText.getVisibility());
        assertTrue(PlayerService.isPlaying());

        setTimer(activity, 0, 1);
        alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // 0 h 1 min schedules the alarm 60,000 ms ahead.
        assertEquals(60 * 1000L, alarm.getTriggerAtMs() - System.currentTimeMillis(), 5000);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        try {
            // Sends the alarm's PendingIntent as its firing would; a CanceledException becomes a
            // test failure.
            alarm.operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Runs the work the broadcast posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PlayerService.isPlaying());
        assertFalse(AppState.isDark);
        // Moves the clock on just over a second, so the countdown's next update sees the stop and
        // hides it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.GONE, countdown.getVisibility());
        assertEquals(View.VISIBLE, stopText.getVisibility());
    }
}
