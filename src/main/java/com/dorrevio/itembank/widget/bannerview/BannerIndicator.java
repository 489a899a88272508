/*
 * Contract for a page indicator placed in the banner.
 */
package com.dorrevio.itembank.widget.bannerview;

import android.view.ViewGroup;

public interface BannerIndicator {

    void attachTo(ViewGroup container);

    /**
     * Receives the real item index, already reduced modulo the item count.
     */
    void onPageSelected(int position);
}
