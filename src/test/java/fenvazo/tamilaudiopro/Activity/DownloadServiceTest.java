package fenvazo.tamilaudiopro.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import fenvazo.tamilaudiopro.Utils.DownloadTracker;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Before
    public void boot() {
        Phone.boot();
        shadowOf(Phone.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static View textView(View root, int id) { return root.findViewById(id); }

    @Test
    public void explore() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.idleUntil(() -> true);
        ((MainActivity) activity).openScreen(1);
        assertTrue(Phone.idleUntil(() -> {
            RecyclerView l = activity.findViewById(R.id.rv_latest);
            return l != null && l.getAdapter() != null && l.getAdapter().getItemCount() > 1;
        }));
        RecyclerView list = activity.findViewById(R.id.rv_latest);
        View row = list.getChildAt(0);
        String title = ((TextView) row.findViewById(R.id.tv_songlist_name)).getText().toString();
        row.findViewById(R.id.imageView_download).performClick();
        Intent started = shadowOf(Phone.app()).peekNextStartedService();
        System.out.println("STARTED " + started + " " + started.getExtras());
        Phone.runStartedServices(DownloadService.class);
        DownloadTracker tracker = new DownloadTracker(activity);
        boolean ok = Phone.idleUntil(() -> tracker.getDownloadedSongs().size() > 0);
        System.out.println("OK " + ok + " " + DownloadService.items + " " + DownloadService.pendingCount);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1002);
        System.out.println("NOTIF " + n);
        if (n != null) {
            View v = n.contentView.apply(activity, new FrameLayout(activity));
            System.out.println("NTEXT " + ((TextView) v.findViewById(R.id.nf_title)).getText() + " | " + ((TextView) v.findViewById(R.id.nf_percentage)).getText() + " | " + ((TextView) v.findViewById(R.id.pro)).getText());
        }
        for (app.model.Song s : tracker.getDownloadedSongs()) System.out.println("SONG " + s.getId() + " " + s.getTitle() + " " + s.getFileName() + " " + s.getPath() + " " + s.getUrl());
        java.io.File dir = new java.io.File(started.getStringExtra("file_path"));
        for (java.io.File f : dir.listFiles()) System.out.println("FILE " + f + " " + f.length());
    }
}
