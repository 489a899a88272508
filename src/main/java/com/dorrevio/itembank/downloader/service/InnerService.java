/*
 * Briefly runs as a foreground service to post the download notification, then stops itself.
 * DownService starts it, from Android O on through startForegroundService. In onStartCommand it
 * calls startForeground with DownService's NOTIFICATION_ID and the same "default" channel before
 * stopSelf. Unlike DownService's notification, this one opens MainActivity when tapped.
 */
package com.dorrevio.itembank.downloader.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import com.dorrevio.itembank.ItemBank;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.MainActivity;

public class InnerService extends Service {

    /**
     * 通过startForeground把通知显示到前台
     */
    private void showForegroundNotification() {
        Notification notification;
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Request code 0 and no flags; tapping the notification launches MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Same channel ID and name as DownService, so both notifications land in one channel.
            String CHANNEL_ONE_ID = "default";
            String CHANNEL_ONE_NAME = "default";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            notification = new Notification.Builder(this, notificationChannel.getId())
                    .setContentTitle(ItemBank.getInstance().getString(R.string.video_running))
                    .setContentText(ItemBank.getInstance().getString(R.string.video_downloading))
                    .setSmallIcon(R.mipmap.icon)
                    .setContentIntent(pendingIntent)
                    .build();
        } else {
            notification = new Notification.Builder(this)
                    .setContentTitle(ItemBank.getInstance().getString(R.string.video_running))
                    .setContentText(ItemBank.getInstance().getString(R.string.video_downloading))
                    .setSmallIcon(R.mipmap.icon)
                    .setContentIntent(pendingIntent)
                    .build();
        }
        // Reuses DownService's ID, so this post replaces the notification with that ID rather than
        // adding a second one.
        startForeground(DownService.NOTIFICATION_ID, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForeground must come before stopSelf, because a service started with
        // startForegroundService has to call it; the service then stops after this single command.
        showForegroundNotification();
        stopSelf();
        return START_NOT_STICKY;
    }
}
