/*
 * Foreground service that keeps a VideoStreamServer running for as long as the service lives.
 * onCreate first posts the ongoing notification, then registers a receiver for seek broadcasts,
 * then creates the server, whose constructor starts accepting connections. Each seek broadcast is
 * passed to the server's seekTo. onDestroy stops the server, which cancels its acceptor and every
 * open connection.
 */
package com.dorrevio.itembank.downloader.ReadByStreamService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dorrevio.itembank.ItemBank;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.MainActivity;

public class LocalVideoReadByStreamService extends Service {

    private VideoStreamServer server;
    /**
     * Broadcast action this service listens for; the intent carries the target byte offset under
     * EXTRA_POSITION.
     */
    public static final String ACTION_SEEK_TO_POSITION = "seekToPosition";
    public static final String EXTRA_POSITION = "position";
    public static final int NOTIFICATION_ID = 101293883;
    private SeekReceiver receiver;

    /**
     * Returning null means clients cannot bind, so the service is driven only by being started and
     * by seek broadcasts.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //后台运行
        showForegroundNotification();

        //广播注册
        receiver = new SeekReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SEEK_TO_POSITION);
        registerReceiver(receiver, intentFilter);

        //Start stream server
        server = new VideoStreamServer();
    }

    private class SeekReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing position extra falls back to 0, which moves the current stream back to the
            // first byte of the file.
            server.seekTo(intent.getIntExtra(EXTRA_POSITION, 0));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (server != null) {
            server.stop();
        }
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the start intent
     * itself is never read.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * Build foreground notification
     */
    private void showForegroundNotification(){
        Intent notificationIntent = new Intent(this, MainActivity.class);
        Notification notification;
        // Tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        // From Android O a notification must belong to a channel, so one with id "default" is
        // registered before building. Older versions use the channel-less builder with the same
        // title, text and icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel defaultChannel = new NotificationChannel("default",
                    "default",
                    NotificationManager.IMPORTANCE_DEFAULT);
            defaultChannel.setLightColor(Color.GREEN);
            defaultChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(defaultChannel);
            Notification.Builder builder = new Notification.Builder(this, defaultChannel.getId());
            notification = builder.setContentTitle(ItemBank.getContext().getString(R.string.video_running))
                    .setContentText(ItemBank.getContext().getString(R.string.video_playing))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .build();

        } else {
            Notification.Builder builder = new Notification.Builder(this);
            notification = builder.setContentTitle(ItemBank.getContext().getString(R.string.video_running))
                    .setContentText(ItemBank.getContext().getString(R.string.video_playing))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .build();
        }
        // Promotes the service to the foreground with this notification; NOTIFICATION_ID
        // identifies it to the system.
        startForeground(NOTIFICATION_ID, notification);
    }

}
