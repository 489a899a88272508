/*
 * Home screen with four tabs in a FragmentTabHost, one per TabEntity, each built from the entity's
 * tag, fragment class, icon and label. onCreate registers a receiver that switches to the second
 * tab when ACTION_CHANGE_TAB is broadcast, and onDestroy unregisters it. The back key needs two
 * presses within two seconds to close the activity.
 */
package com.dorrevio.itembank.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.model.TabEntity;
import com.dorrevio.itembank.util.PreferenceHelper;
import com.dorrevio.itembank.widget.FragmentTabHost;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener,
		FragmentTabHost.OnMyTabChangeListener, View.OnClickListener {
	private static final String TAG = "MainActivity";
	private LayoutInflater inflater;
	private FragmentTabHost tabHost;
	private FragmentManager fragmentManager;
	private List<TabEntity> tabEntities;
	private long lastBackPressTime;
	private PreferenceHelper prefs;

	private void initTabs() {
		int size = tabEntities.size();
		// Tab indices follow the list order set in onCreate, so index 1, which the receiver
		// selects, is TabEntity.two.
		for (int i = 0; i < size; i++) {
			TabEntity tab = tabEntities.get(i);
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(tab.getStringId())
					.setIndicator(createTabIndicator(i));
			tabHost.addTab(tabSpec, tab.getClss(), null);
		}
		// The first tab is selected once all tabs exist.
		tabHost.setCurrentTab(0);
	}

	public int getCurrentTab() {
		return tabHost.getCurrentTab();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
		prefs = PreferenceHelper.getInstance();
		inflater = LayoutInflater.from(this);
		fragmentManager = getSupportFragmentManager();

		// Registering before tabHost is assigned still works: a receiver registered this way runs
		// on the main thread, so it cannot run until onCreate returns.
		changeTabReceiver = new ChangeTabReceiver();
		IntentFilter switchTwoFilter = new IntentFilter();
		switchTwoFilter.addAction(ACTION_CHANGE_TAB);
		registerReceiver(changeTabReceiver, switchTwoFilter);

		tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		tabHost.setOnTabChangedListener(this);
		tabHost.setOnMyTabChangedListener(this);
		tabHost.setup(this, fragmentManager, R.id.realtabcontent);
		tabHost.getTabWidget().setDividerDrawable(null);
		tabEntities = new ArrayList();
		tabEntities.add(TabEntity.one);
		tabEntities.add(TabEntity.two);
		tabEntities.add(TabEntity.three);
		tabEntities.add(TabEntity.four);
		initTabs();
	}


	private class ChangeTabReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_CHANGE_TAB)) {
				tabHost.setCurrentTab(1);
			}
		}
	}

	private ChangeTabReceiver changeTabReceiver;
	public static final String ACTION_CHANGE_TAB = "ACTION_TWO";
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (changeTabReceiver != null) {
			unregisterReceiver(changeTabReceiver);
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press shows a toast and starts a 2000 ms window.
		// Example: a second press at 1500 ms finishes the activity, while one at 2500 ms only
		// shows the toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// lastBackPressTime starts at 0, so the very first press always takes the toast
			// branch.
			if (System.currentTimeMillis() - this.lastBackPressTime > 2000L) {
				Toast.makeText(this, R.string.exit_app, Toast.LENGTH_SHORT).show();
				this.lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * No action is taken on tab changes from either listener.
	 */
	@Override
	public void onMyTabChanged(String tabId, Fragment fragment) {
	}

	@Override
	public void onTabChanged(String tabId) {
	}

	private View createTabIndicator(int index) {
		TabEntity tab = tabEntities.get(index);
		// Each indicator is a fresh activity_main_item view holding the entity's icon and the
		// label looked up through getStrId.
		View view = inflater.inflate(R.layout.activity_main_item, null);

		((ImageView)view.findViewById(R.id.imageview)).setImageResource(tab.getImageId());
		((TextView)view.findViewById(R.id.text)).setText(getString(tab.getStrId()));

		return view;
	}

	@Override
	public void onClick(View v) {
	}
}
