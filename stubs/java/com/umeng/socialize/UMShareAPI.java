/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), which no package registry serves.
 * Written from the app's own callers; only the members the app calls.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Entry point the host activities forward their results to. The stand-in's ShareAction reports
 * its outcome as soon as the share sheet is started, so no result is waiting here.
 */
public class UMShareAPI {
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing is pending: ShareAction.open() has already reported to its listener.
    }
}
