/*
 * Stand-in for the DingTalk share callback of the Umeng share SDK
 * (com.umeng.socialize.media.DingCallBack), which no package registry serves.
 * Written from the app's own caller (ddshare.DDShareActivity extends it).
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity DingTalk calls back after a share. With no DingTalk SDK there is no result to
 * hand on, so it closes at once.
 */
public class DingCallBack extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
