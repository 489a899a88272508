/*
 * Wraps a PagerAdapter so that a ViewPager can scroll endlessly. When there are two or more items,
 * it adds one extra page at each end: the left one shows the last real item and the right one
 * shows the first. Every call from the pager is passed to the wrapped adapter after toRealPosition
 * maps the pager's virtual index to a real one.
 */
package com.dorrevio.itembank.widget.banners;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class LoopPagerAdapter extends PagerAdapter {

    private int cachedCount = 0;
    private PagerAdapter wrappedAdapter;

    public LoopPagerAdapter(PagerAdapter adapter) {
        wrappedAdapter = adapter;
    }

    /**
     * With 3 real items there are 5 virtual pages: virtual 0 maps to 2, 1 maps to 0, 3 maps to 2,
     * and 4 maps to 0. An empty adapter always maps to 0.
     */
    public int toRealPosition(int position) {
        int realCount = getRealCount();
        if (realCount == 0) {
            return 0;
        }
        // Java's % keeps the sign of the dividend, so virtual 0 gives −1 here, and that needs the
        // correction below.
        int realPosition = (position - 1) % realCount;
        if (realPosition < 0)
            realPosition += realCount;
        return realPosition;
    }

    public int toVirtualPosition(int position) {
        // Real 0 becomes virtual 1, skipping the leading copy. With one item or none there are no
        // copies, so indexes match.
        return getRealCount() > 1 ? position + 1 : position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        wrappedAdapter.destroyItem(container, toRealPosition(position), object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        wrappedAdapter.finishUpdate(container);
    }

    @Override
    public int getCount() {
        // The two padding pages are added only when there is more than one item, so a single page
        // cannot be scrolled in a loop.
        return wrappedAdapter.getCount() <= 1 ? wrappedAdapter.getCount()
                : wrappedAdapter.getCount() + 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return wrappedAdapter.instantiateItem(container, toRealPosition(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return wrappedAdapter.isViewFromObject(view, object);
    }

    @Override
    public void notifyDataSetChanged() {
         cachedCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        wrappedAdapter.setPrimaryItem(container, toRealPosition(position), object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        wrappedAdapter.startUpdate(container);
    }

    public int getRealCount() {
        return wrappedAdapter.getCount();
    }
    @Override
    public int getItemPosition(Object object) {
        // Reporting every item as gone makes the pager recreate all pages after
        // notifyDataSetChanged. That keeps the copy pages in step with the wrapped data.
        return POSITION_NONE;
    }

}
