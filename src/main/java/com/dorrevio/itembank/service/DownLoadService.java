/*
 * Downloads an APK from the URL passed as an intent extra into a fixed file in the cache
 * directory, showing progress in a foreground notification. If the APK's signing certificates
 * match the running app's, it then launches the system installer. onHandleIntent sets the path and
 * URL, builds the notification and calls startDownload, which runs downloadRunnable on a new
 * thread and joins it, so the IntentService worker waits for the whole transfer. The runnable
 * reads 1 KB chunks and updates the shared builder at each 5% step. At end of stream it marks the
 * notification finished, posts message 1 to the handler and calls installApk.
 */
package com.dorrevio.itembank.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.util.InstallationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

//负责新版本下载的服务
public class DownLoadService extends IntentService {

    private static final String TAG = "DownLoadService";

    /**
     * Intent extra key under which callers pass the download URL.
     */
    public static final String APK_URL = "apkUrl";
    private static final String CHANNEL_ID = "191724391";//通知栏ID

    private String apkUrl;
    private String apkPath;
    /**
     * The copy loop also stops once this is true.
     */
    private Boolean cancelled = false;
    private Thread downloadThread = null;
    /**
     * Last computed percentage, from 0 to 100, written by the download thread.
     */
    private int progress = 0;
    /**
     * The percentage last pushed to the notification, so each 5% step is posted only once even
     * though many chunks map to the same value.
     */
    private int lastProgress = 0;
    private static final String CHANNEL_NAME = "zhongyutiku";//通知栏名称
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    /**
     * CHANNEL_ID parsed as an int and used as the id for startForeground, notify and cancel, so
     * all three act on the same notification. A non-numeric CHANNEL_ID would throw
     * NumberFormatException when the service is constructed.
     */
    private int notificationId = Integer.valueOf(CHANNEL_ID);

    private Runnable downloadRunnable = new Runnable() {
        public void run() {
            try {
                URL url = new URL(apkUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                // Asking for identity encoding keeps the body uncompressed, so the content length
                // matches the bytes actually read and the percentage can reach 100.
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.connect();

                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();
                File file = new File(apkPath);
                FileOutputStream fos = new FileOutputStream(file);

                int total = 0;
                byte[] buffer = new byte[1024];
                do {
                    int r = is.read(buffer);
                    total += r;
                    // Example: with length 1,000,000 and total 500,000, 500,000 / 1,000,000 * 100
                    // gives progress 50, which passes the 5% test below if 50 was not the last
                    // value posted.
                    progress = (int) (((float) total / length) * 100F);

                    // 每前进5%刷新一次通知栏进度
                    if ((progress % 5 == 0) && (progress != lastProgress)) {
                        lastProgress = progress;
                        builder.setProgress(100, progress, false);
                        updateNotification();
                    }

                    // read returns -1 at end of stream. The check comes after the progress update,
                    // so the final pass can still post a step, and the -1 is never passed to
                    // write.
                    if (r == -1) {
                        builder.setContentText(getString(R.string.downed)).
                                setProgress(0, 0, false).
                                setOngoing(false).setAutoCancel(true);
                        // Message 1 makes the handler post the finished notification from the
                        // handler's thread.
                        handler.sendEmptyMessage(1);
                        // Runs on the download thread: installApk starts the installer and cancels
                        // the notification before the loop breaks.
                        installApk();
                        break;
                    }

                    fos.write(buffer, 0, r);
                }
                while (!cancelled);

                is.close();
                fos.close();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Created when the service is constructed, so it uses that thread's looper. It reacts only to
     * what == 1.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                updateNotification();
            }
        }
    };

    public DownLoadService() {
        super("");
    }

    public DownLoadService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Every download goes to the same file name in the cache directory, and FileOutputStream
        // truncates it, so each run overwrites the previous APK.
        apkPath = InstallationUtil.getCacheDir(this).getPath() + "/kaoyanjun.apk";
        // Read before startDownload so the runnable sees the URL when its thread starts.
        apkUrl = intent.getStringExtra(APK_URL);

        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        // The builder must exist before startDownload, because the runnable updates this shared
        // builder.
        createNotification();
        updateNotification();
        startDownload();
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, 3, startId);
    }

    private void createNotification() {
        // Android O and later need a channel for the notification, so one is created with no
        // lights, badge, vibration or sound. Older versions use the builder without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.enableVibration(false);
            channel.setSound(null, null);

            notificationManager.createNotificationChannel(channel);

            builder = new NotificationCompat.Builder(this, CHANNEL_ID).
                    setSmallIcon(R.mipmap.icon).
                    setContentTitle(getString(R.string.app_name)).
                    setContentText(getString(R.string.downing));

            builder.setProgress(100, 0, false);
            builder.setOngoing(true);
        } else {
            builder = new NotificationCompat.Builder(this).
                    setSmallIcon(R.mipmap.icon).
                    setContentTitle(getString(R.string.app_name)).
                    setContentText(getString(R.string.downing));

            builder.setProgress(100, 0, false);
            builder.setOngoing(true);
        }

        // startForeground shows this notification and keeps the service in the foreground while
        // the download runs.
        startForeground(notificationId, builder.build());
    }

    private void updateNotification() {
        notificationManager.notify(notificationId, builder.build());
    }

    private void startDownload() {

        downloadThread = new Thread(downloadRunnable);
        downloadThread.start();
        // onHandleIntent returns, and the service stops, only once the download has ended.
        try {
            downloadThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void installApk() {
        File file = new File(apkPath);
        if (!file.exists()) {
            return;
        }

        // A file whose signatures cannot be read or differ from the installed app's is deleted and
        // is not offered for install.
        if (!hasSameSignature(file)) {
            file.delete();
            return;
        }

        String packageName = getApplicationContext().getPackageName();
        String authority = packageName + ".fileprovider";

        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri uri = FileProvider.getUriForFile(getApplication(), authority, file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            Uri uri = Uri.fromFile(file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with this request code, so the
        // notification points at the newly downloaded file.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);

        startActivity(intent);
        builder.setOngoing(false);
        builder.setAutoCancel(true);

        notificationManager.cancel(this.notificationId);

        // Ends the service once the installer has been launched.
        stopSelf();
    }

    private boolean hasSameSignature(File file) {
        PackageManager pm = getPackageManager();
        // getPackageArchiveInfo returns null for a file it cannot parse as a package, which the
        // next check treats as a mismatch.
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo ownInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signature arrays element by element and in order, so both
            // sets must match exactly and have the same length.
            return ownInfo.signatures != null && Arrays.equals(archiveInfo.signatures, ownInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
