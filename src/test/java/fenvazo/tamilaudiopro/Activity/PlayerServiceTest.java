package fenvazo.tamilaudiopro.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.model.Song;
import app.security.AppState;
import fenvazo.tamilaudiopro.Utils.DownloadTracker;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    @Before
    public void boot() {
        Phone.boot();
        // Animations off, as on a test phone: Robolectric runs an animation by moving the clock, which ends songs.
        ValueAnimator.setDurationScale(0f);
    }

    @After
    public void end() {
        Phone.endLivingService(PlayerService.class);
    }

    static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static int items(Activity activity, int id) {
        RecyclerView list = list(activity, id);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static String panelTitle(Activity activity) {
        return ((TextView) activity.findViewById(R.id.panel_title)).getText().toString();
    }

    static int playIcon(Activity activity) {
        return shadowOf(((ImageButton) activity.findViewById(R.id.panel_play)).getDrawable()).getCreatedFromResId();
    }

    /** Runs the player's starts and idles until the song is loaded and sounds. */
    static void playerRuns() {
        Phone.runLivingService(PlayerService.class);
        PlayerService.player.addListener(new com.google.android.exoplayer2.Player.EventListener() {
            public void onPlayerStateChanged(boolean w, int st) { System.out.println("DBG st " + w + " " + st + " at " + android.os.SystemClock.uptimeMillis() + " idx " + AppState.currentIndex); }
            public void onPlayerError(com.google.android.exoplayer2.ExoPlaybackException e) { System.out.println("DBG err " + e); }
        });
        boolean ok = Phone.idleUntil(PlayerService::isPlaying);
        System.out.println("DBG state " + (PlayerService.player == null ? "null" : PlayerService.player.getPlaybackState() + " " + PlayerService.player.getPlayWhenReady()) + " " + AppState.liveStreams.size() + " " + PlayerService.getInstance());
        if (!ok) for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) { if (e.getKey().getName().contains("Loader") || e.getKey().getName().contains("HTTP")|| e.getKey().getName().contains("server")) { System.out.println("DBG thread " + e.getKey().getName()); for (StackTraceElement el : e.getValue()) System.out.println("DBG    " + el); } }
        assertTrue(ok);
    }

    @Test
    public void tapInHomeTrendingRowPlaysThatSongShowsItAndMovesOnAtItsEnd() {
        long t0 = System.currentTimeMillis();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("DBG t setup " + (System.currentTimeMillis() - t0));
        assertTrue(Phone.idleUntil(() -> items(activity, R.id.rv_home_songs) > 2));
        System.out.println("DBG t home " + (System.currentTimeMillis() - t0));
        RecyclerView trending = list(activity, R.id.rv_home_songs);
        trending.getChildAt(1).findViewById(R.id.ll_songlist).performClick();
        playerRuns();
        System.out.println("DBG t play " + (System.currentTimeMillis() - t0));

        Song song = AppState.liveStreams.get(1);
        assertEquals(1, AppState.currentIndex);
        assertEquals(song.getTitle(), panelTitle(activity));
        assertEquals(android.R.drawable.ic_media_pause, playIcon(activity));
        System.out.println("DBG registered home? " + org.greenrobot.eventbus.EventBus.getDefault().hasSubscriberForEvent(app.model.Album.class)+ " vis " + trending.getChildAt(1).findViewById(R.id.equalizer_view).getVisibility());
        assertEquals(View.VISIBLE, trending.getChildAt(1).findViewById(R.id.equalizer_view).getVisibility());
        assertEquals(View.GONE, trending.getChildAt(0).findViewById(R.id.equalizer_view).getVisibility());
        assertEquals(song.getId(), new DownloadTracker(activity).getRecentSongs(true, "10").get(0).getId());

        activity.findViewById(R.id.panel_play).performClick();
        Phone.runLivingService(PlayerService.class);
        Phone.idleUntil(() -> true);
        assertFalse(PlayerService.isPlaying());
        assertEquals(android.R.drawable.ic_media_play, playIcon(activity));
        assertEquals(View.GONE, trending.getChildAt(1).findViewById(R.id.equalizer_view).getVisibility());

        activity.findViewById(R.id.panel_play).performClick();
        playerRuns();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(Phone.idleUntil(() -> AppState.currentIndex == 2 && PlayerService.isPlaying()));
        assertEquals(AppState.liveStreams.get(2).getTitle(), panelTitle(activity));
        System.out.println("DBG t end " + (System.currentTimeMillis() - t0));
    }
}
