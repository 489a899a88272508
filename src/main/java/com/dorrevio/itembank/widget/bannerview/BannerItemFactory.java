/*
 * Creates and fills one banner page view for an item.
 */
package com.dorrevio.itembank.widget.bannerview;

import android.view.View;

public interface BannerItemFactory<T> {

    View createView();

    /**
     * Position is the real item index, not the virtual pager page.
     */
    void bindView(View view, int position, T item);
}
