/*
 * Taps a song from the home list through `PlayerServiceTest.startHome` and `tap`, then works the
 * player panel's buttons against what is playing. The favourite button adds and then removes the
 * song in `DownloadTracker`. The equalizer button opens `EqualizerActivity` on the player's audio
 * session. There a bar sets its band's level, and the level stays set after the screen is closed
 * and opened again. `equalizerOf` reads the fragment's private `equalizer` field by reflection.
 * `seekBars` collects the band bars. The player service is stopped after each test.
 */
package fenvazo.tamilaudiopro.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.widget.SeekBar;

import com.odia.djremix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.model.Song;
import app.security.AppState;
import fenvazo.tamilaudiopro.Utils.DownloadTracker;
import phone.Phone;

/** The player panel's favourite and equalizer buttons. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Before
    public void boot() {
        Phone.boot();
    }

    @After
    public void end() {
        Phone.endLivingService(PlayerService.class);
    }

    @Test
    public void favouriteButtonAddsThePlayingSongAndRemovesItAgain() {
        MainActivity activity = PlayerServiceTest.startHome();
        PlayerServiceTest.tap(activity, R.id.rv_home_songs, 3);
        // Row 3 was tapped, so queue entry 3 is the song playing.
        Song song = AppState.playQueue.get(3);
        DownloadTracker tracker = new DownloadTracker(activity);

        // The first click adds the song, and the store then holds only it; the second click
        // removes it again.
        activity.findViewById(R.id.panel_favourite).performClick();
        assertTrue(tracker.isFavourite(song.getId()));
        ArrayList<Song> favourites = tracker.getFavourites();
        assertEquals(1, favourites.size());
        assertEquals(song.getTitle(), favourites.get(0).getTitle());

        activity.findViewById(R.id.panel_favourite).performClick();
        assertFalse(tracker.isFavourite(song.getId()));
        assertTrue(tracker.getFavourites().isEmpty());
    }

    @Test
    public void equalizerOpensOnThePlayersSessionAndABarSetsItsBandWhichStaysSet() {
        MainActivity activity = PlayerServiceTest.startHome();
        PlayerServiceTest.tap(activity, R.id.rv_home_songs, 0);

        activity.findViewById(R.id.panel_equalizer).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EqualizerActivity.class.getName(), started.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<EqualizerActivity> screen =
                Robolectric.buildActivity(EqualizerActivity.class, started).setup();
        EqualizerActivity equalizerScreen = screen.get();
        Phone.idleUntil(() -> true);

        // (Robolectric's audio-effect shadow does not record the session under SDK 35: the fragment's argument is it.)
        androidx.fragment.app.Fragment fragment = equalizerScreen.getSupportFragmentManager().getFragments().get(0);
        // The session id given to the fragment as its argument must equal the player's audio
        // session.
        assertEquals(PlayerService.player.getAudioSessionId(), fragment.getArguments().getInt("session_id"));
        Equalizer equalizer = equalizerOf(fragment);
        assertNotNull(equalizer);
        java.util.List<SeekBar> bands = seekBars(equalizerScreen.findViewById(R.id.eqFrame), new ArrayList<>());
        // There is one bar for each band the equalizer reports.
        assertEquals(equalizer.getNumberOfBands(), bands.size());
        short[] range = equalizer.getBandLevelRange();
        // When the reported range is not increasing, the expected limits fall back to -1500 and
        // 1500.
        short min = range[0] < range[1] ? range[0] : -1500;
        short max = range[0] < range[1] ? range[1] : 1500;
        // A bar at its maximum gives the band the top of the range, and a bar at 0 gives the
        // bottom, so a bar spans the range from low to high.
        bands.get(0).setProgress(bands.get(0).getMax());
        bands.get(1).setProgress(0);
        assertEquals(max, equalizer.getBandLevel((short) 0));
        assertEquals(min, equalizer.getBandLevel((short) 1));

        // Closed and opened again: the levels stay in force and the bars show them.
        screen.pause().stop().destroy();
        assertEquals(max, equalizer.getBandLevel((short) 0));
        EqualizerActivity again = Robolectric.buildActivity(EqualizerActivity.class, started).setup().get();
        Phone.idleUntil(() -> true);
        bands = seekBars(again.findViewById(R.id.eqFrame), new ArrayList<>());
        // The reopened screen reads the levels back into its bars: band 0 shows full and band 1
        // shows empty.
        assertEquals(bands.get(0).getMax(), bands.get(0).getProgress());
        assertEquals(0, bands.get(1).getProgress());
    }

    private static Equalizer equalizerOf(Object fragment) {
        try {
            // Only fields declared on the fragment's own class are found, so the field must be
            // declared there and not in a superclass.
            java.lang.reflect.Field field = fragment.getClass().getDeclaredField("equalizer");
            field.setAccessible(true);
            return (Equalizer) field.get(fragment);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test as an assertion instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /**
     * The walk goes depth first in child order and adds to the list it is given, so index 0 is the
     * first bar in layout order, which the test takes as band 0.
     */
    private static java.util.List<SeekBar> seekBars(android.view.View view, java.util.List<SeekBar> found) {
        if (view instanceof SeekBar) {
            found.add((SeekBar) view);
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                seekBars(group.getChildAt(i), found);
            }
        }
        return found;
    }
}
