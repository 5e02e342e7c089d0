package app.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.helper.ActivityHelper;
import app.model.Song;
import app.security.AppState;
import fenvazo.tamilaudiopro.Activity.DownloadService;
import fenvazo.tamilaudiopro.Activity.MainActivity;
import fenvazo.tamilaudiopro.Activity.PlayerService;
import fenvazo.tamilaudiopro.Utils.DownloadTracker;
import phone.Phone;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadsFragmentTest {

    private BackendServer server;

    @Before
    public void boot() {
        server = Phone.boot();
        shadowOf(Phone.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void end() {
        Phone.endLivingService(DownloadService.class);
        Phone.endLivingService(PlayerService.class);
    }

    private Song song(String id, String title) {
        return new Song(id, "Dance", "3", server.baseUrl() + "audio/" + id + ".mp3", server.baseUrl() + "img/s" + id + ".png",
                server.baseUrl() + "img/s" + id + ".png", title, "03:00", "", "4.0", "10", "5");
    }

    private static void openDrawerItem(Activity activity, String title) {
        View item = Phone.findText(activity.findViewById(R.id.nav_list), title);
        item.performClick();
        Phone.idleUntil(() -> true);
    }

    @Test
    public void explore() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityHelper helper = new ActivityHelper(activity);
        DownloadTracker tracker = new DownloadTracker(activity);
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        System.out.println("CLK0 " + android.os.SystemClock.uptimeMillis());
        helper.downloadSong(song("11", "First Song"));
        Phone.runLivingService(DownloadService.class);
        assertTrue(Phone.idleUntil(() -> tracker.isDownloaded("11")));
        System.out.println("CLK1 " + android.os.SystemClock.uptimeMillis());
        helper.downloadSong(song("12", "Second Tune"));
        Phone.runLivingService(DownloadService.class);
        assertTrue(Phone.idleUntil(() -> tracker.isDownloaded("12")));
        for (Song s : tracker.getDownloadedSongs()) System.out.println("SONG " + s.getId() + " " + s.getImage() + " " + s.getThumbnail());
        System.out.println("CLK2 " + android.os.SystemClock.uptimeMillis());
        openDrawerItem(activity, "Downloads");
        System.out.println("CLK3 " + android.os.SystemClock.uptimeMillis());
        assertTrue(Phone.idleUntil(() -> {
            RecyclerView l = activity.findViewById(R.id.rv_song_by_cat);
            return l != null && l.getAdapter() != null;
        }));
        System.out.println("TEXTS " + Phone.visibleTexts(activity));
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar_main)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        search.setIconified(false);
        search.setQuery("tune", false);
        Phone.idleUntil(() -> true);
        System.out.println("TEXTS2 " + Phone.visibleTexts(activity));
        RecyclerView list = activity.findViewById(R.id.rv_song_by_cat);
        for (int i = 0; i < list.getChildCount(); i++) System.out.println("ROW " + i + " " + list.getChildAt(i) + " " + list.getChildAt(i).findViewById(R.id.ll_songlist));
        list.getChildAt(0).findViewById(R.id.ll_songlist).performClick();
        System.out.println("IDX " + AppState.currentIndex + " " + AppState.liveStreams.size() + " " + AppState.searchQuery);
        System.out.println("CLK4 " + android.os.SystemClock.uptimeMillis());
        for (Song d : AppState.liveStreams) {
            try {
                fenvazo.tamilaudiopro.Utils.EncryptedFileDataSource ds = new fenvazo.tamilaudiopro.Utils.EncryptedFileDataSource(activity, d.getPath());
                long len = ds.open(new com.google.android.exoplayer2.upstream.DataSpec(null));
                byte[] b = new byte[16384]; long tot = 0; int r;
                while ((r = ds.read(b, 0, b.length)) != -1) tot += r;
                System.out.println("DS " + d.getPath() + " " + len + " " + tot + " file " + new java.io.File(d.getPath()).length());
            } catch (Exception e) { e.printStackTrace(System.out); }
        }
        for (android.content.Intent in : shadowOf(Phone.app()).getAllStartedServices()) System.out.println("INTENT " + in);
        Phone.runLivingService(PlayerService.class);
        System.out.println("AFTERSTART " + AppState.liveStreams.size() + " " + AppState.currentIndex + " clock " + android.os.SystemClock.uptimeMillis());
        PlayerService.player.addListener(new com.google.android.exoplayer2.Player.EventListener() {
            public void onPlayerStateChanged(boolean p, int st) { System.out.println("STATE " + st + " idx " + AppState.currentIndex + " clock " + android.os.SystemClock.uptimeMillis()); new Throwable().printStackTrace(System.out); }
            public void onPlayerError(com.google.android.exoplayer2.ExoPlaybackException e) {}
        });
        Phone.idleUntil(() -> PlayerService.player != null && PlayerService.player.getPlaybackState() == 3);
        System.out.println("PLAY " + PlayerService.isPlaying() + " " + AppState.liveStreams.get(AppState.currentIndex).getTitle() + " " + PlayerService.player.getPlaybackState()+ " " + AppState.liveStreams.get(AppState.currentIndex).getPath());
        System.out.println("TEXTS3 " + Phone.visibleTexts(activity));
    }
}
