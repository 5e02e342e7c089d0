/*
 * Runs DownloadService end to end under Robolectric, against real and loopback HTTP servers, and
 * checks what a user would see: the encrypted file in the app's temp folder, the tracker's
 * downloaded mark, the list row icon and the custom notification. Songs are queued through a list
 * row's download button or ActivityHelper.downloadSong, and Phone.runLivingService then runs the
 * service. DownloadService.items, read statically, is the queue each test checks. Two tests run a
 * one-shot socket server that sends half of a declared body and then holds the connection on a
 * latch, so a download can be caught partway at a known 50 %.
 */
package fenvazo.tamilaudiopro.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.config.ApiConfig;
import app.helper.ActivityHelper;
import app.model.Song;
import fenvazo.tamilaudiopro.Utils.DownloadTracker;
import fenvazo.tamilaudiopro.Utils.EncryptedMediaCache;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * Storage permissions are granted before any activity starts, because the downloads are
     * written under external storage.
     */
    @Before
    public void boot() {
        Phone.boot();
        shadowOf(Phone.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Each test runs the service itself, and ending it here keeps one test's download from running
     * into the next.
     */
    @After
    public void end() {
        Phone.endLivingService(DownloadService.class);
    }

    /**
     * Downloads go to external storage under app_name plus /temp, one file per song named by the
     * song id, which is how both tests find the files again.
     */
    private static File tempFolder(Context context) {
        return new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) + "/temp");
    }

    /** The download notification as shown: title, "n/total" line, percentage line. */
    private static View notificationView() {
        NotificationManager manager = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Null while nothing is posted under id 1002. Otherwise the RemoteViews are inflated into
        // a throwaway FrameLayout so their TextViews can be read; nf_percentage holds the n/total
        // counter and pro holds the percentage.
        Notification notification = shadowOf(manager).getNotification(1002);
        return notification == null ? null : notification.contentView.apply(Phone.app(), new FrameLayout(Phone.app()));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Gives the drawable resource that the row's download icon was created from, read through
     * Robolectric's shadow. The row is a laid-out child index, so only rows attached at that
     * moment can be asked.
     */
    private static int downloadIcon(RecyclerView list, int row) {
        ImageView icon = list.getChildAt(row).findViewById(R.id.imageView_download);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * Opens Latest from the drawer and requires more than two rows before returning, so rows 0 and
     * 1, which the first test reads, are laid out.
     */
    private static RecyclerView openLatest(Activity activity) {
        Phone.findText(activity.findViewById(R.id.nav_list), activity.getString(R.string.latest)).performClick();
        assertTrue(Phone.idleUntil(() -> {
            RecyclerView list = activity.findViewById(R.id.rv_latest);
            return list != null && list.getChildCount() > 2;
        }));
        return activity.findViewById(R.id.rv_latest);
    }

    @Test
    public void downloadButtonStoresTheSongEncryptedAndMarksItsRow() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openLatest(activity);
        // Before the tap the first row shows download_off, so a later download_on proves that the
        // download changed it.
        assertEquals(R.drawable.download_off, downloadIcon(list, 0));
        list.getChildAt(0).findViewById(R.id.imageView_download).performClick();
        // The tap only puts the song in the queue; the service is run here so the download
        // actually proceeds.
        Phone.runLivingService(DownloadService.class);

        // The first queued item is the song the row's button added. Its id names both the tracker
        // entry and the temp file.
        Song song = DownloadService.items.get(0);
        DownloadTracker tracker = new DownloadTracker(activity);
        assertTrue(Phone.idleUntil(() -> tracker.isDownloaded(song.getId())));
        byte[] plain;
        // The reference bytes are fetched directly from the song's URL, so the stored file can be
        // compared with what the server serves.
        try (InputStream in = new URL(song.getUrl()).openStream()) {
            plain = in.readAllBytes();
        }
        File file = new File(tempFolder(activity), song.getId());
        byte[] onDisk = Files.readAllBytes(file.toPath());
        // Decoding both as ISO-8859-1 maps every byte to exactly one char, so contains() works as
        // a byte-wise search: the first 64 plaintext bytes must appear nowhere in the stored file.
        assertFalse(new String(onDisk, "ISO-8859-1").contains(new String(plain, 0, 64, "ISO-8859-1")));
        // Decrypting through EncryptedMediaCache must return exactly the served bytes, which shows
        // the file is encrypted rather than merely altered.
        try (InputStream in = EncryptedMediaCache.getInstance().openDecryptedStream(file.getPath())) {
            assertArrayEquals(plain, in.readAllBytes());
        }
        // With one song queued, the counter reads 1/1 and the percentage reaches 100 %.
        assertTrue(Phone.idleUntil(() -> text(notificationView(), R.id.nf_percentage).startsWith("1/1")));
        assertTrue(text(notificationView(), R.id.pro).contains("100 %"));

        // A fresh list draws the row from the tracker: downloaded, the next row not.
        list = openLatest(activity);
        assertEquals(R.drawable.download_on, downloadIcon(list, 0));
        assertEquals(R.drawable.download_off, downloadIcon(list, 1));
    }

    @Test
    public void aSlowDownloadShowsItsProgressIsQueuedOnceAndStopsFromTheNotification() throws Exception {
        // The latch keeps the server's connection open after the half body until the finally block
        // releases it, for at most 20 seconds.
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 takes any free port on loopback; a backlog of 1 is enough because only one
        // connection is accepted.
        ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread serving = new Thread(() -> {
            try (Socket socket = slow.accept()) {
                InputStream in = socket.getInputStream();
                int a = 0, b = 0, c = 0, d;
                // Reads the request byte by byte until the last four bytes are CR LF CR LF, the
                // end of the HTTP headers, or the stream ends. a, b and c hold the three bytes
                // before d.
                while ((d = in.read()) != -1 && !(a == '\r' && b == '\n' && c == '\r' && d == '\n')) {
                    a = b;
                    b = c;
                    c = d;
                }
                OutputStream out = socket.getOutputStream();
                // Declares 40000 bytes but sends only 20000 zeros, so the download stalls at 20000
                // / 40000 = 50 %.
                out.write("HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nContent-Length: 40000\r\n\r\n".getBytes("US-ASCII"));
                out.write(new byte[20000]);
                out.flush();
                release.await(20, TimeUnit.SECONDS);
            } catch (Exception ignored) {
            }
        });
        serving.start();
        try {
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The song points at the stalling server, and its id 501 names the partial temp file
            // checked below.
            Song song = new Song("501", "Dance", "3", "http://127.0.0.1:" + slow.getLocalPort() + "/audio/501.mp3",
                    "", "", "Slow Song", "03:00", "", "4.0", "10", "5");
            ActivityHelper helper = new ActivityHelper(activity);
            helper.downloadSong(song);
            // The service is kept so the test can later check that its foreground state was
            // stopped.
            DownloadService service = Phone.runLivingService(DownloadService.class);
            assertTrue(Phone.idleUntil(() -> notificationView() != null
                    && text(notificationView(), R.id.pro).contains("50 %")));
            View shown = notificationView();
            assertEquals("Slow Song", text(shown, R.id.nf_title));
            assertTrue(text(shown, R.id.nf_percentage).startsWith("1/1"));
            // The temp file already exists while the transfer is stalled at half, so it is created
            // before the download completes.
            File half = new File(tempFolder(activity), "501");
            assertTrue(half.exists());

            // Queuing the same song again while it downloads must not add a second entry: the
            // queue stays at one and the counter stays at 1/1.
            helper.downloadSong(song);
            Phone.runLivingService(DownloadService.class);
            Phone.idleUntil(() -> true);
            assertEquals(1, DownloadService.items.size());
            assertTrue(text(notificationView(), R.id.nf_percentage).startsWith("1/1"));

            // The stop button is taken from the inflated notification view. After the click the
            // service runs again, and stopping must delete the partial file, empty the queue,
            // leave 501 unmarked and stop the foreground state.
            shown.findViewById(R.id.iv_stop_download).performClick();
            Phone.runLivingService(DownloadService.class);
            assertTrue(Phone.idleUntil(() -> !half.exists()));
            assertFalse(DownloadService.hasPendingFiles());
            assertEquals(0, DownloadService.items.size());
            assertFalse(new DownloadTracker(activity).isDownloaded("501"));
            assertTrue(shadowOf(service).isForegroundStopped());
            // The stopped download ends as a failed save, not a saved song
            assertTrue(Phone.idleUntil(() -> ShadowLog.getLogsForTag("show_data").size() == 1));
        } finally {
            // Releasing the latch lets the server thread close its socket, and closing the
            // listener ends any accept still waiting, so the thread does not outlive the test.
            release.countDown();
            slow.close();
        }
    }

    @Test
    public void aSongThatFailsLeavesTheQueueWithItsFailureLoggedAndTheRestDownloads() throws Exception {
        // As in the slow test, the latch keeps the first connection stalled at half its declared
        // body until the test releases it.
        CountDownLatch release = new CountDownLatch(1);
        ServerSocket broken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket socket = broken.accept()) {
                broken.close(); // later songs at this address are refused
                // A single read of up to 8192 bytes consumes the request without parsing it, and
                // then the half response is sent.
                socket.getInputStream().read(new byte[8192]);
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 40000\r\n\r\n".getBytes("US-ASCII"));
                socket.getOutputStream().write(new byte[20000]);
                release.await(20, TimeUnit.SECONDS);
            } catch (Exception ignored) {
            }
        }).start();
        // Each song URL is a prefix plus the id and .mp3, so 501 and 503 go to the one-shot server
        // while 502 and 1 go to ApiConfig.baseUrl.
        String brokenUrl = "http://127.0.0.1:" + broken.getLocalPort() + "/audio/";
        // Cut off in its body, gone from the server (404), refused, then a good one.
        String[][] songs = {{"501", brokenUrl}, {"502", ApiConfig.baseUrl + "audio/"}, {"503", brokenUrl},
                {"1", ApiConfig.baseUrl + "audio/"}};
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityHelper helper = new ActivityHelper(activity);
        // All four songs are queued before any finishes, because 501 stalls at 50 % until the
        // latch is released; the queue must then hold 4.
        for (String[] song : songs) {
            helper.downloadSong(new Song(song[0], "Dance", "3", song[1] + song[0] + ".mp3", "", "", "Song " + song[0],
                    "03:00", "", "4.0", "10", "5"));
            Phone.runLivingService(DownloadService.class);
        }
        assertEquals(4, DownloadService.items.size());
        assertTrue(Phone.idleUntil(() -> notificationView() != null && text(notificationView(), R.id.pro).contains("50 %")));
        // Releasing the latch lets 501's connection end short of its declared 40000 bytes, and the
        // rest of the queue runs after it.
        release.countDown();

        DownloadTracker tracker = new DownloadTracker(activity);
        // Only song 1 ends up marked: 501 is cut short, 502 is missing and 503 is refused, all
        // stay unmarked, and nothing remains pending.
        assertTrue(Phone.idleUntil(() -> tracker.isDownloaded("1")));
        assertFalse(DownloadService.hasPendingFiles());
        assertFalse(tracker.isDownloaded("501") || tracker.isDownloaded("502") || tracker.isDownloaded("503"));
        // This run must leave exactly two show_data entries, compared with one for the single
        // stopped download in the slow test.
        assertEquals(2, ShadowLog.getLogsForTag("show_data").size());
        // The end counts only the saved song
        assertTrue(Phone.idleUntil(() -> text(notificationView(), R.id.nf_percentage).startsWith("1/4")));
        // The final title counts the three failures: 1 saved out of 4 gives 1/4, and the title
        // shows (3).
        assertEquals(" Download Failed ✘ (3)", text(notificationView(), R.id.nf_title));
    }
}
