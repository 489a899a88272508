package com.dorrevio.itembank.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.fragment.BaseFragment;
import com.dorrevio.itembank.fragment.BaseNewFragment;

/**
 * Hosts one root fragment in R.id.content, tagged "fragment_0". Fragments pushed on top of it are
 * tagged "fragment_" plus their back-stack depth, as BaseMoreFragmentActivity does.
 */
public abstract class BaseFragmentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		// After recreation the saved root is restored by super.onCreate and not added again.
		if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
			Fragment root = createRootFragment();
			if (root != null) {
				getSupportFragmentManager().beginTransaction().add(R.id.content, root, "fragment_0").commit();
			}
		}
	}

	/**
	 * 创建根Fragment
	 */
	protected abstract Fragment createRootFragment();

	/**
	 * The fragment on top: the last one pushed, or the root when nothing is pushed.
	 */
	public Fragment getCurrentFragment() {
		return getSupportFragmentManager()
				.findFragmentByTag("fragment_" + getSupportFragmentManager().getBackStackEntryCount());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The top fragment gets the first chance to consume the back key.
			Fragment top = getCurrentFragment();
			if (top instanceof BaseFragment && ((BaseFragment) top).handleKeyDown(keyCode, event)) {
				return true;
			}
			if (top instanceof BaseNewFragment && ((BaseNewFragment) top).dispatchBackKey(keyCode, event)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
