/*
 * Runs as a foreground service that downloads queued songs one at a time with OkHttp, saves each
 * through EncryptedMediaCache, and reports progress in one custom notification. Four static lists
 * held in parallel form the queue, with index 0 as the song being fetched. onStartCommand appends
 * to the queue: ACTION_START also starts a download, ACTION_ADD skips songs already queued, and
 * ACTION_STOP cancels everything. Each finished or failed download drops the head and chains to
 * the next one. The network threads never touch the notification directly; they post messages to a
 * main-thread handler.
 */
package fenvazo.tamilaudiopro.Activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.odia.djremix.R;

import app.model.Song;

import io.github.lizhangqu.coreprogress.ProgressHelper;
import io.github.lizhangqu.coreprogress.ProgressUIListener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import fenvazo.tamilaudiopro.Utils.EncryptedMediaCache;

public class DownloadService extends Service {

    /**
     * Songs in the current batch, raised by each START or ADD and reset to zero on completion or
     * cancel; the notification's "n/total" text is built from it.
     */
    public static int pendingCount =  0;
    public  static DownloadService instance;

    public static DownloadService getInstance() {
        if (instance == null)
            instance = new DownloadService();
        return instance;
    }
    /**
     * True while the queue still holds a file path, that is, while a download is queued or
     * running.
     */
    public static Boolean hasPendingFiles(){
        return filePaths.size()!=0;
    }

    /**
     * Built when the service object is created, on the main thread, so the network threads post
     * notification updates through it: what 0 shows the current head, 1 a percentage, 2 the final
     * state.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A short download can finish, and leave the queue, before this message is
                    // handled; there is then no current item to show.
                    if (items.size() == 0) break;
                    notificationView.setTextViewText(R.id.nf_title, items.get(0).getTitle());
                    // Worked example: pendingCount 4 with 3 URLs left (the head plus two) gives
                    // 4-(3-1) = 2, shown as "2/4".
                    notificationView.setTextViewText(R.id.nf_percentage,pendingCount-(downloadUrls.size()-1)+"/"+pendingCount+" "+getString(R.string.downloading));
                    // Every update reuses id 1002, the id given to startForeground, so it redraws
                    // the one ongoing notification.
                    notificationManager.notify(1002, notificationBuilder.build());
                    // Fetches the head's artwork off the main thread, since it needs the network.
                    loadIconInBackground();
                    break;
                case 1:
                    // msg.obj carries the whole percent as text; a fraction of 0.456 arrives as
                    // "45".
                    int percentage = Integer.parseInt(msg.obj.toString());
                    notificationView.setProgressBar(R.id.progress, 100, percentage, false);
                    notificationView.setProgressBar(R.id.progress2, 100, percentage, false);
                    notificationView.setProgressBar(R.id.progress3, 100, percentage, false);
                    notificationView.setProgressBar(R.id.progress4, 100, percentage, false);
                    notificationView.setTextViewText(R.id.pro, getResources().getString(R.string.downloading)+" (" + percentage + " %)");
                    notificationManager.notify(1002, notificationBuilder.build());
                    break;
                case 2:
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    notificationView.setTextViewText(R.id.nf_title, failedCount == 0 ? " Download Completed ✔" : " Download Failed ✘ (" + failedCount + ")");
                    notificationView.setProgressBar(R.id.progress, 100, 100, false);
                    notificationView.setProgressBar(R.id.progress2, 100, 100, false);
                    notificationView.setProgressBar(R.id.progress3, 100, 100, false);
                    notificationView.setProgressBar(R.id.progress4, 100, 100, false);
                    notificationView.setTextViewText(R.id.pro, getResources().getString(R.string.downloading)+" (" + 100 + " %)");
                    // Counts only the songs saved: with 4 queued and 3 failed it gives "1/4".
                    notificationView.setTextViewText(R.id.nf_percentage,(pendingCount-failedCount)+"/"+pendingCount+" "+getString(R.string.downloaded));
                    notificationManager.notify(1002, notificationBuilder.build());
                    // Both counters reset so the next batch counts from zero.
                    pendingCount = 0;
                    failedCount = 0;
                    break;
            }
            return false;
        }
    });
    /**
     * Index i of each of the four lists describes the same song. They are appended and removed
     * together, since a mismatch would pair a URL with another song's path or Song.
     */
    public static ArrayList<String> fileNames = new ArrayList<>();
    public static ArrayList<String> filePaths = new ArrayList<>();
    public static ArrayList<String> downloadUrls = new ArrayList<>();
    public static ArrayList<Song> items = new ArrayList<>();

    RemoteViews notificationView;
    OkHttpClient httpClient;
    Thread downloadThread;
    Bitmap iconBitmap;
    EncryptedMediaCache downloader;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    /**
     * Call for the current head, replaced by each startNextDownload run.
     */
    Call currentCall;
    /**
     * Number of queued items that failed to download or save since the last completion.
     */
    int failedCount = 0;

    /**
     * Set once the completion message is posted, so late progress callbacks stop sending
     * percentages; cleared at the start of each run.
     */
    Boolean finished = false;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // The shared cache is initialised with "mp3download" before any save goes through it.
        downloader = EncryptedMediaCache.getInstance();
        downloader.init(this, "mp3download");
        notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        // build notification
        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ONE_ID);
        notificationBuilder.setChannelId(CHANNEL_ONE_ID);
        notificationBuilder.setSmallIcon(R.drawable.ic_file_download);
        notificationBuilder.setTicker(getResources().getString(R.string.downloading));
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setOngoing(true);
        notificationView = new RemoteViews(getPackageName(),
                R.layout.download_notification);
        notificationView.setTextViewText(R.id.nf_title, getString(R.string.app_name));
        notificationView.setProgressBar(R.id.progress, 100, 0, false);
        notificationView.setProgressBar(R.id.progress2, 100, 0, false);
        notificationView.setProgressBar(R.id.progress3, 100, 0, false);
        notificationView.setProgressBar(R.id.progress4, 100, 0, false);
        notificationView.setTextViewText(R.id.pro, getResources().getString(R.string.downloading)+" (0 %)");
        notificationView.setTextViewText(R.id.nf_percentage, getResources().getString(R.string.downloading)+" (0%)");
        // The notification's stop button sends ACTION_STOP back to this service, which
        // onStartCommand routes to cancelAll.
        Intent stopIntent = new Intent(this, DownloadService.class);
        stopIntent.setAction(ACTION_STOP);
        PendingIntent btPendingIntent = PendingIntent.getService(this, 0,
                stopIntent, 0);
        notificationView.setOnClickPendingIntent(R.id.iv_stop_download, btPendingIntent);
        notificationBuilder.setCustomContentView(notificationView);

        // Notification channels exist from Android O and must be created before a notification is
        // posted on them there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    "Online Channel download", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Make this service run in the foreground, supplying the ongoing
        // notification to be shown to the user while in this state.
        startForeground(1002, notificationBuilder.build());
    }
    private static final String ACTION_STOP = "com.mydownload.action.STOP";

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs cancelAll with no intent, so it ends through stopSelf; any error is logged so
        // teardown still completes.
        try {
            stopForeground(true);
            cancelAll(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static final String ACTION_START = "com.mydownload.action.START";
    public static final String ACTION_ADD = "com.mydownload.action.ADD";
    public static final String CHANNEL_ONE_ID = "download_ch_1";


    /**
     * Runs the icon fetch in an AsyncTask. It reads items.get(0) when it runs, and if the queue
     * has emptied by then, the exception is caught and logged.
     */
    private void loadIconInBackground(){
        try {
            new AsyncTask<String, String, String>() {

                @Override
                protected String doInBackground(String... params) {
                    try {
                        fetchIcon(items.get(0).getImage());
                        notificationView.setImageViewBitmap(R.id.nf_icon,iconBitmap);
                        notificationManager.notify(1002, notificationBuilder.build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);

                }
            }.execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the decoded image in iconBitmap, leaving the previous song's icon there on an I/O
     * error; BitmapFactory.decodeStream gives null for data it cannot decode.
     */
    private void fetchIcon(String iconUrl) {
        try {
            URL url = new URL(iconUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            iconBitmap = BitmapFactory.decodeStream(input);
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Interrupts the worker, deletes the head file, cancels calls tagged "c_tag", clears all four
     * lists and stops the service.
     */
    private void cancelAll(Intent intent){
        try {
            pendingCount = 0;
            // Interrupting the thread that enqueued the call does not stop the call, which runs on
            // OkHttp's dispatcher; the tagged cancel below does that.
            if (downloadThread != null) {
                downloadThread.interrupt();
                downloadThread = null;
            }
            // clean the last half downloaded file
            try {
                // With an empty queue, get(0) throws, and the catch lets the rest of the cancel
                // run.
                File file = new File(filePaths.get(0) + "/" +
                        fileNames.get(0).replace(".mp3",""));
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cancelled only now: the cancelled download drops the head from the queue on its own
            // thread, and the head file above must be found first.
            if (httpClient != null) {
                for (Call call : httpClient.dispatcher().runningCalls()) {
                    if (call.request().tag().equals("c_tag"))
                    call.cancel();

                }
            }
            // clear the download queue
            items.clear();
            // Emptied after the cancel, so a callback that runs afterwards finds no head, and
            // dropHeadAndGoOn then does nothing.
            fileNames.clear();
            downloadUrls.clear();
            filePaths.clear();

            stopForeground(true);

            // From the stop button the intent targets this service, so stopService ends it; from
            // onDestroy there is no intent and stopSelf is used.
            if(intent!=null)
                stopService(intent);
            else
                stopSelf();

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Downloads the head of the queue on a new thread. Saved or failed, the head then leaves the
     * queue and it chains to the next item. Each run replaces httpClient, downloadThread and currentCall.
     */
    public void startNextDownload() {
        // The new thread only builds and enqueues the request; the transfer and its callbacks run
        // on OkHttp's threads.
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                finished = false;
                // A fresh client for each item, so cancelAll searches the client created last for
                // the tagged call.
                httpClient = new OkHttpClient();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(downloadUrls.get(0));
                // Identity encoding keeps the body uncompressed, so the bytes read match the
                // length the progress percentage is based on.
                requestBuilder.addHeader("Accept-Encoding", "identity");
                requestBuilder.get();
                // cancelAll matches this tag to find the running call.
                requestBuilder.tag("c_tag");

                currentCall = httpClient.newCall(requestBuilder.build());
                currentCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        failedCount++;
                        // A network failure counts toward failedCount like a save error and moves
                        // on to the next item.
                        dropHeadAndGoOn(call);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Wraps the body so that reading it reports progress: the start posts what
                        // 0, and each change posts the whole percent until finished is set.
                        ResponseBody body = ProgressHelper.withProgress(response.body(),
                                new ProgressUIListener() {

                                    @Override
                                    public void onUIProgressStart(long totalBytes) {
                                        super.onUIProgressStart(totalBytes);

                                        Message message = handler.obtainMessage();
                                        message.what = 0;
                                        handler.sendMessage(message);

                                    }

                                    @Override
                                    public void onUIProgressChanged(long progress, long total, float percent, float timeToEndSec) {
                                        if (!finished) {
                                            Message message = handler.obtainMessage();
                                            message.what = 1;
                                            message.obj = "" + (int) (percent * 100);
                                            handler.sendMessage(message);
                                        }
                                    }

                                    @Override
                                    public void onUIProgressFinish() {
                                        super.onUIProgressFinish();
                                    }
                                });
                        try {

                            // An error status (a song gone from the server) fails as a save error does.
                            if (!response.isSuccessful()) {
                                response.close();
                                throw new IOException("HTTP " + response.code());
                            }
                            // saveEncrypted reads this source and writes to the head's path joined
                            // with its file name, receiving the head Song as well.
                            BufferedSource source = body.source();

                            // A save error is logged and counted as a failure; the queue still
                            // advances and the item is dropped.
                            downloader.saveEncrypted(filePaths.get(0) + "/" + fileNames.get(0), source,items.get(0));
                            } catch (Exception e) {
                            Log.d("show_data", e.toString());
                            failedCount++;
                        }

                        dropHeadAndGoOn(call);
                    }

                    // Shared by both outcomes; the size check means a callback that finds the
                    // queue already cleared changes nothing.
                    private void dropHeadAndGoOn(Call call) {
                        if(downloadUrls.size() > 0) {
                            items.remove(0);
                            fileNames.remove(0);
                            filePaths.remove(0);
                            downloadUrls.remove(0);
                            // Chains only while call.isCanceled() is false and items remain. Otherwise it
                            // posts completion.
                            if(!call.isCanceled() && downloadUrls.size() > 0) {
                                startNextDownload();
                            }else{
                                Message message = handler.obtainMessage();
                                message.what = 2;
                                message.obj = "0";
                                handler.sendMessage(message);
                                finished = true;
                            }
                        }
                    }
                });

            }

        });
        downloadThread.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            if (intent.getAction() != null && intent.getAction().equals(ACTION_START)) {
                // START appends one entry to each list and starts a download for the head at once.
                downloadUrls.add(intent.getStringExtra("downloadUrl"));
                filePaths.add(intent.getStringExtra("file_path"));
                fileNames.add(intent.getStringExtra("file_name"));
                items.add((Song) intent.getSerializableExtra("item"));
                pendingCount ++;
                startNextDownload();
            } else if (intent.getAction() != null && intent.getAction().equals(ACTION_STOP)) {
                cancelAll(intent);
             } else if (intent.getAction() != null && intent.getAction().equals(ACTION_ADD)) {
                // ADD skips a song whose id is already queued, comparing it against every item,
                // including the one downloading.
                Song s = (Song)intent.getSerializableExtra("item");
                boolean isAlreadyExists = false;
                for(int i=0;i<items.size();i++) {
                    if (s.getId().equals(items.get(i).getId()))
                        isAlreadyExists = true;
                }
                 if(!isAlreadyExists) {
                    pendingCount ++;
                    // ADD starts no download itself; the running chain reaches the new entry once
                    // earlier ones leave the queue, and the what 0 message refreshes the n/total
                    // count.
                    downloadUrls.add(intent.getStringExtra("downloadUrl"));
                    filePaths.add(intent.getStringExtra("file_path"));
                    fileNames.add(intent.getStringExtra("file_name"));
                    items.add(s);
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    handler.sendMessage(message);
                }
             }
        }
        // START_STICKY lets the system restart the service after it is killed, passing a null
        // intent, which the check above ignores.
        return START_STICKY;
    }
}
