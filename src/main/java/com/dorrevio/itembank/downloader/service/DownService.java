/*
 * Runs video downloads as a foreground service driven by start intents. ACTION_START records the
 * VideoInfo in the download table, refuses a URL already in DownloadManager's shared task list,
 * then adds a DownloadTask and hands it to DownloadManager; ACTION_STOP asks the manager to stop
 * the task with that URL. The listener built in startDownload turns task callbacks into
 * broadcasts, removes ended tasks from the shared list and stops the service once that list is
 * empty. onCreate puts the service in the foreground and starts InnerService, which posts under
 * the same NOTIFICATION_ID.
 */
package com.dorrevio.itembank.downloader.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.dorrevio.itembank.ItemBank;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.database.DownloadDao;
import com.dorrevio.itembank.downloader.model.VideoInfo;
import com.dorrevio.itembank.model.UserInfo;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.util.PreferenceHelper;
import com.dorrevio.itembank.util.ToastUtil;

public class DownService extends Service {

    private DownloadManager downloadManager;
    //广播下载开始
    public static final String DOWN_START = "DOWN_START";
    /**
     * Intent action for onStartCommand that stops the task whose URL matches the VideoInfo extra.
     */
    public static final String ACTION_STOP = "ACTION_STOP";
    //广播接收停止
    public static final String ACTION_RECEIVER_STOP = "RECEVER_STOP";
    //广播更新进度
    public static final String ACTION_UPDATE = "ACTION_UPDATE";
    //广播下载完成
    public static final String ACTION_FINISHED = "ACTION_FINISHED";
    /**
     * Intent action for onStartCommand that queues a new download for the VideoInfo extra.
     */
    public static final String ACTION_START = "ACTION_START";
    /**
     * Extra key for the Serializable VideoInfo that both start and stop intents carry.
     */
    public static final String VIDEOINFO = "VIDEOINFO";
    /**
     * Extra keys for the ACTION_UPDATE broadcast; VIDEOURL is also set on stop and finish
     * broadcasts so receivers can tell tasks apart.
     */
    public static final String VIDEO_PERCENT = "VIDEO_PERCENT";
    public static final String VIDEO_SIZE = "VIDEO_SIZE";
    public static final String VIDEO_DOWNSIZE = "VIDEO_DOWNSIZE";
    public static final String VIDEOURL = "VIDEOURL";
    public static final String VIDEO_SPEED = "VIDEO_SPEED";

    private UserInfo userInfo;
    private PreferenceHelper cacheManager;
    public static final int MAX_RETRY_COUNT = 3;
    private DownloadDao videoInfoDao;
    /**
     * 通过这个可以在任意线程中执行任务，不过是在主线程显示UI
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * From Android O on, InnerService must be started through startForegroundService, which
     * obliges it to call startForeground soon after, as its onStartCommand does.
     */
    private void startKeepAliveService() {
        Intent innerIntent = new Intent(this, InnerService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(innerIntent);
        } else {
            startService(innerIntent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Promotes this service to the foreground before InnerService starts, with the
        // notification ID that InnerService later reuses.
        startForegroundNotification();
        startKeepAliveService();
    }

    /**
     * From O on a notification needs a channel, so the "default" channel is created first;
     * creating a channel that already exists does not add a second one.
     */
    private void startForegroundNotification() {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "default";
            String CHANNEL_ONE_NAME = "default";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            notification = new Notification.Builder(this, notificationChannel.getId())
                    .setContentTitle(ItemBank.getInstance().getString(R.string.video_running))
                    .setContentText(ItemBank.getInstance().getString(R.string.video_downloading))
                    .setSmallIcon(R.mipmap.icon)
                    .build();
        } else {
            notification = new Notification.Builder(this)
                    .setContentTitle(ItemBank.getInstance().getString(R.string.video_running))
                    .setContentText(ItemBank.getInstance().getString(R.string.video_downloading))
                    .setSmallIcon(R.mipmap.icon)
                    .build();
        }
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Shared with InnerService so both services post under the same notification.
     */
    public static final int NOTIFICATION_ID = 101293882;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Without an intent there is no action or VideoInfo to act on, so nothing is started.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        downloadManager = DownloadManager.getInstance(getApplicationContext());
        cacheManager = PreferenceHelper.getInstance();
        // Reads the cached login object stored under "userinfos"; it is passed on to
        // startDownload.
        userInfo = (UserInfo) cacheManager.readObject(getApplicationContext(), "userinfos");
        VideoInfo videoInfo = (VideoInfo) intent.getSerializableExtra(VIDEOINFO);
        //下载操作
        if (intent.getAction().equals(ACTION_START)) {
            //存入库中
            videoInfoDao = new DownloadDao(getApplicationContext());
            // The record is written before the storage check, so it exists even when the download
            // is refused.
            videoInfoDao.insertIfNotExists(videoInfo);
            if (!isExternalStorageMounted()) {
                ToastUtil.showToast(getApplicationContext(), ItemBank.getInstance().getString(R.string.no_sdcard));
                // Stops the service only if nothing else is downloading, so a missing card does
                // not cut off tasks already running.
                if (downloadManager.getDownloadTasks().size() == 0) {
                    stopSelf();
                }
            } else {
                //遍历下载地址，如果地址存在就不再下载
                for (int i = 0; i < downloadManager.getDownloadTasks().size(); i++) {
                    if (downloadManager.getDownloadTasks().get(i).getUrl().equals(videoInfo.getFileUrl())) {
                        return START_NOT_STICKY;
                    }
                }
                final DownloadTask task = new DownloadTask(this.getApplicationContext());
                task.setUrl(videoInfo.getFileUrl());
                task.setVideoInfo(videoInfo);
                // The task enters the shared list before it starts, so the stop and duplicate
                // checks can see it at once; the listener removes it again when it ends.
                downloadManager.getDownloadTasks().add(task);
                startDownload(task, userInfo);
                Intent done = new Intent();
                done.setAction(DOWN_START);
                // Tells receivers a download was accepted; this broadcast carries no extras.
                this.getApplicationContext().sendBroadcast(done);
            }
        } else if (intent.getAction().equals(ACTION_STOP)) {
            //停止下载
            downloadManager.stopTask(videoInfo.getFileUrl());
        }
        return START_NOT_STICKY;
    }


    /**
     * Starts the task through DownloadManager with three connections into the app's download
     * directory. Each of onStopped, onFinished and onError releases the task with the reported URL
     * and removes it from the shared list. Each then broadcasts the outcome and stops the service
     * when the list becomes empty.
     */
    public void startDownload(final DownloadTask task, final UserInfo userInfo) {
        String storeDir = AppUtils.getDownloadDir(getApplicationContext());
        downloadManager.download(task, storeDir,
                3, new DownloadTask.DownloadListener() {

                    @Override
                    public void onStopped(String url, int fileSize, int downloadSize, int speed, int percent) {
                        // Removes only the first task with this URL; the loop breaks right after
                        // remove, so the shifted indexes are never read.
                        for (int i = 0; i < downloadManager.getDownloadTasks().size(); i++) {
                            if (downloadManager.getDownloadTasks().get(i).getUrl().equals(url)) {
                                downloadManager.getDownloadTasks().get(i).release();
                                downloadManager.getDownloadTasks().remove(i);
                                break;
                            }
                        }
                        Intent send = new Intent();
                        send.setAction(ACTION_RECEIVER_STOP);
                        send.putExtra(VIDEOURL, url);
                        getApplicationContext().sendBroadcast(send);
                        // With no tasks left the service stops itself, which also ends its
                        // foreground notification.
                        if (downloadManager.getDownloadTasks().size() == 0) {
                            stopSelf();
                        }
                    }

                    @Override
                    public void onProgress(String url, int fileSize, int downloadSize, int speed, int percent) {
                        // Sent for every progress callback; percent, fileSize, downloadSize and
                        // speed are passed through as the task reports them.
                        Intent send = new Intent();
                        send.setAction(ACTION_UPDATE);
                        send.putExtra(VIDEO_PERCENT, percent);
                        send.putExtra(VIDEO_SIZE, fileSize);
                        send.putExtra(VIDEO_DOWNSIZE, downloadSize);
                        send.putExtra(VIDEOURL, url);
                        send.putExtra(VIDEO_SPEED, speed);
                        getApplicationContext().sendBroadcast(send);
                    }

                    @Override
                    public void onFinished(String url) {
                        // Same cleanup as onStopped, but receivers get ACTION_FINISHED instead of
                        // ACTION_RECEIVER_STOP.
                        for (int i = 0; i < downloadManager.getDownloadTasks().size(); i++) {
                            if (downloadManager.getDownloadTasks().get(i).getUrl().equals(url)) {
                                downloadManager.getDownloadTasks().get(i).release();
                                downloadManager.getDownloadTasks().remove(i);
                                break;
                            }
                        }
                        Intent send = new Intent();
                        send.setAction(ACTION_FINISHED);
                        send.putExtra(VIDEOURL, url);
                        getApplicationContext().sendBroadcast(send);
                        if (downloadManager.getDownloadTasks().size() == 0) {
                            stopSelf();
                        }
                    }

                    @Override
                    public void onError(String url, final int errorCode) {
                        for (int i = 0; i < downloadManager.getDownloadTasks().size(); i++) {
                            if (downloadManager.getDownloadTasks().get(i).getUrl().equals(url)) {
                                downloadManager.getDownloadTasks().get(i).release();
                                downloadManager.getDownloadTasks().remove(i);
                                break;
                            }
                        }
                        // Receivers get the same ACTION_RECEIVER_STOP as for a stopped task; the
                        // error itself is shown only by the toast below.
                        Intent send = new Intent();
                        send.setAction(ACTION_RECEIVER_STOP);
                        send.putExtra(VIDEOURL, url);
                        getApplicationContext().sendBroadcast(send);
                        // Callbacks can arrive off the main thread, since task.start runs on an
                        // executor thread, so the toast is posted to the main looper.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Maps the task's error code to a message; codes other than the
                                // three listed show nothing.
                                switch (errorCode) {
                                    case DownloadTask.ERROR_NETWORK: {
                                        ToastUtil.showToast(getApplicationContext(), R.string.error1);
                                        break;
                                    }
                                    case DownloadTask.ERROR_SERVER: {
                                        ToastUtil.showToast(getApplicationContext(), R.string.error2);
                                        break;
                                    }
                                    case DownloadTask.ERROR_FILE: {
                                        ToastUtil.showToast(getApplicationContext(), R.string.error3);
                                    }
                                    default:
                                        break;
                                }
                            }
                        });

                    }
        });
    }

    /**
     * True only for the MEDIA_MOUNTED state; a read-only or absent card counts as not mounted.
     */
    public boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }
}
