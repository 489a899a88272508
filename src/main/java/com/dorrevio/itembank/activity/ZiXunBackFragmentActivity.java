/*
 * Hosts one news article with swipe-back, passing the article and its list position from the
 * starting intent to the root fragment, and forwarding activity results to the Umeng share SDK.
 */
package com.dorrevio.itembank.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.fragment.NewZixunFragment;
import com.dorrevio.itembank.model.ZixunClassResult;
import com.umeng.socialize.UMShareAPI;

/**
 * Swipe-back host for news articles. The root is a NewZixunFragment built from the extras
 * "webdata" (ZixunClassResult.ZixunList) and "position".
 */
public class ZiXunBackFragmentActivity extends BaseMoreFragmentActivity {

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_zixun_back;
	}

	@Override
	protected Fragment createRootFragment() {
		// When "position" is absent the fragment gets 0.
		return NewZixunFragment.newInstance((ZixunClassResult.ZixunList)getIntent().getSerializableExtra("webdata"),
				getIntent().getIntExtra("position", 0));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result of a share platform's screen to the Umeng SDK, which reports it through
		// the fragment's share callback.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
