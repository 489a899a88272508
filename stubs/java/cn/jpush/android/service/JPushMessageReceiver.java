/*
 * Stand-in for the JPush push SDK's cn.jpush.android.service.JPushMessageReceiver, which no
 * package registry serves (only JPush's server-side REST SDK is published).
 * Written from the app's own caller (recevier.PushRecevier extends it).
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A plain receiver base. No push service runs behind it, so a broadcast it receives carries
 * nothing to hand on.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
