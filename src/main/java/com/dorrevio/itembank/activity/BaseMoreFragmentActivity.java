/*
 * Hosts a stack of fragments in the R.id.content container and tags each one "fragment_" plus its
 * back-stack depth, so the top fragment is found from the current entry count. onCreate takes the
 * layout and root fragment from the subclass and pushes the root only when no top fragment exists.
 * It can also attach a SlidingLayout. The back key goes first to the top BaseFragment, then pops
 * one entry or, when only the root remains, finishes the activity. A separate helper posts a
 * high-importance notification through its own channel.
 */
package com.dorrevio.itembank.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.fragment.BaseFragment;
import com.dorrevio.itembank.fragment.NewZixunFragment;
import com.dorrevio.itembank.fragment.ZixunSearchFragment;
import com.dorrevio.itembank.widget.RoundProgressBar;
import com.dorrevio.itembank.widget.SlidingLayout;

public abstract class BaseMoreFragmentActivity extends BaseActivity {
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;
	private static final int NOTIFICATION_ID = 1829302912;
	private static final String CHANNEL_ID = "191724391";
	private static final String CHANNEL_NAME = "examplechannel";
	protected boolean backEnabled = true;
	protected RoundProgressBar progressBar;

	/**
	 * Posts one notification under the fixed NOTIFICATION_ID, so a repeat call replaces the
	 * notification already shown rather than adding another. The content intent wraps an empty
	 * Intent as a broadcast with request code 0, and auto-cancel removes the notification when it
	 * is tapped.
	 */
	private void showDownloadNotification() {
		Intent clickIntent = new Intent();
		PendingIntent dismissIntent = PendingIntent.getBroadcast(this, 0, clickIntent, 0);
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(R.mipmap.icon)
				.setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.dianjilingqu));
		notificationBuilder.setOngoing(true);
		notificationBuilder.setContentIntent(dismissIntent);
		// 点击消除
		notificationBuilder.setAutoCancel(true);
		// From Android O the sound, vibration and light settings belong to the channel, which must
		// exist before notify is called; older versions take them from the builder defaults
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
			channel.enableLights(false);
			channel.setShowBadge(false);
			channel.enableVibration(true);
			// Android reads the pattern as alternating wait and vibrate durations in milliseconds:
			// no wait, vibrate 1000, no wait, vibrate 1000.
			channel.setVibrationPattern(new long[] { 0, 1000, 0, 1000 });
			channel.enableLights(true);
			channel.setLightColor(Color.RED);
			channel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
			notificationManager.createNotificationChannel(channel);
		} else {
			notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
		}
		notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(getLayoutResId());
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the earlier stack during super.onCreate,
		// so this check keeps a second root from being added on top of it.
		if (null == getTopFragment()) {
			pushFragment(this.createRootFragment());
		}

		if (this.isSlidingEnabled()) {
			new SlidingLayout(this).bindActivity(this);
		}

	}

	protected abstract int getLayoutResId();

	/**
	 * 创建根Fragment
	 */
	protected abstract Fragment createRootFragment();

	/**
	 * 是否开启滑动返回
	 */
	protected boolean isSlidingEnabled() {
		return true;
	}

	public void pushFragment(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// The tag uses the depth the stack will have once this entry is added. On an empty stack
		// the count is 0, so the fragment is tagged "fragment_1", and getTopFragment finds it once
		// the count reaches 1.
		String tag = String.valueOf(getSupportFragmentManager().getBackStackEntryCount() + 1);
		fragmentTransaction.add(R.id.content, fragment, "fragment_" + tag);
		fragmentTransaction.addToBackStack(tag);
		fragmentTransaction.commit();
	}

	public RoundProgressBar getProgressBar() {
		return progressBar;
	}
	protected Fragment getTopFragment() {

		return this.getSupportFragmentManager()
				.findFragmentByTag("fragment_" + String.valueOf(getSupportFragmentManager().getBackStackEntryCount()));
	}

	/**
	 * Returns true only when the top fragment is a NewZixunFragment or ZixunSearchFragment and
	 * that fragment reports isUsingCustomStart. Any other top fragment, or none, gives false.
	 */
	public boolean handleBackPressed() {
		if (this.getTopFragment() instanceof NewZixunFragment) {
			return ((NewZixunFragment)getTopFragment()).isUsingCustomStart();
		} else if (this.getTopFragment() instanceof ZixunSearchFragment) {
			return ((ZixunSearchFragment)getTopFragment()).isUsingCustomStart();
		} else {
			return false;
		}
	}

	public void refreshFragment() {
		((NewZixunFragment)getTopFragment()).enableCustomStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 获取顶层Fragment
			// Every fragment on this stack must be a BaseFragment. The top one gets the first
			// chance to consume the back key.
			BaseFragment top = (BaseFragment)getSupportFragmentManager().findFragmentByTag(
					"fragment_" + String.valueOf(getSupportFragmentManager().getBackStackEntryCount()));

			// A fragment that handles the key stops here, so neither the pop nor finish runs.
			if (top.handleKeyDown(keyCode, event)) {
				return true;
			}

			// With two entries, the pop leaves the root on screen. With one entry, the activity
			// finishes instead of popping, so the container is never left empty.
			if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
				getSupportFragmentManager().popBackStack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// The toolbar home button maps onto the normal back action; any other item returns
			// false without reaching super.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return false;
		}
	}
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return super.onRetainCustomNonConfigurationInstance();
	}
}
