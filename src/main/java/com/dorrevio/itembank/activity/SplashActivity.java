/*
 * Starts the app by hosting a SplashFragment as this activity's root fragment.
 */
package com.dorrevio.itembank.activity;

import android.support.v4.app.Fragment;

import com.dorrevio.itembank.fragment.SplashFragment;

public class SplashActivity extends BaseFragmentActivity {

	@Override
	protected Fragment createRootFragment() {
		return new SplashFragment();
	}
}
