/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), which no package registry serves.
 * Written from the app's own callers; only the members the app calls.
 */
package com.umeng.socialize.media;

import android.content.Context;

/**
 * A share thumbnail given as a drawable resource; the system share sheet shows none.
 */
public class UMImage {
    public UMImage(Context context, int resId) {
    }
}
