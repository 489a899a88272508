/*
 * Callback that receives a loaded Bitmap together with the URL it came from.
 */
package com.dorrevio.itembank.listener;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onBitmapLoaded(String url, Bitmap bitmap);
}
