/*
 * A ViewPager that loops without end, because it wraps any adapter it is given in a
 * LoopPagerAdapter. When the pager comes to rest on one of the edge copy pages, the internal
 * listener jumps it, without animation, to the matching real page. Callers only ever see real
 * indexes: getCurrentItem, setCurrentItem and all callbacks sent to registered listeners use real
 * positions, while the base ViewPager works with virtual ones. Listeners added from outside are
 * kept in a separate list and are fed by the single internal listener.
 */
package com.dorrevio.itembank.widget.banners;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class SLooperViewPager extends ViewPager{

    private LoopPagerAdapter loopAdapter;
    private List<OnPageChangeListener> pageChangeListeners;

    public SLooperViewPager(Context context) {
        this(context, null);
    }

    public SLooperViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupInternalListener(context);
    }

    /**
     * It calls super directly so that the internal listener registers with the base ViewPager, not
     * in pageChangeListeners. Removing it first stops it from being registered twice.
     */
    private void setupInternalListener(Context context) {
        if (internalPageListener != null) {
            super.removeOnPageChangeListener(internalPageListener);
        }
        super.addOnPageChangeListener(internalPageListener);
    }

    /**
     * The only listener the base ViewPager knows about. It converts virtual positions to real ones
     * and relays them to every listener in pageChangeListeners.
     */
    private ViewPager.OnPageChangeListener internalPageListener = new ViewPager.OnPageChangeListener() {

        // Holds the offset from the previous scroll callback, so that two zero offsets in a row
        // can be seen to mean the pager has come to rest.
        private float lastPositionOffset = -1;
        private float lastPosition = -1;

        @Override
        public void onPageScrollStateChanged(int state) {
            if (loopAdapter != null) {
                int currentItem = SLooperViewPager.super.getCurrentItem();
                int realPosition = loopAdapter.toRealPosition(currentItem);
                // On coming to rest on a copy page, the pager jumps to its real twin. With 3
                // items, resting on virtual 4 means real 0, and setCurrentItem moves to virtual 1.
                if (state == ViewPager.SCROLL_STATE_IDLE
                        && (currentItem == 0 || currentItem == loopAdapter.getCount() - 1)) {
                    setCurrentItem(realPosition, false);
                }
            }
            if (pageChangeListeners != null) {
                for (int i = 0; i < pageChangeListeners.size(); i++) {
                    ViewPager.OnPageChangeListener listener = pageChangeListeners.get(i);
                    if (listener != null) {
                        listener.onPageScrollStateChanged(state);
                    }
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (loopAdapter != null) {
                int realPosition = loopAdapter.toRealPosition(position);
                // Catches the pager resting on an edge copy even when no idle state change
                // arrives.
                if (positionOffset == 0 && lastPositionOffset == 0
                        && (position == 0 || position == loopAdapter.getCount() - 1)) {
                    setCurrentItem(realPosition, false);
                }
                lastPositionOffset = positionOffset;
                if (pageChangeListeners != null) {
                    for (int i = 0; i < pageChangeListeners.size(); i++) {
                        ViewPager.OnPageChangeListener listener = pageChangeListeners.get(i);
                        if (listener != null) {
                            // While scrolling from the last real item onto the copy of the first,
                            // offsets are sent as 0. The reported page switches to 0 past the
                            // halfway mark, so listeners never see a partial offset across the
                            // wrap.
                            if (realPosition != loopAdapter.getRealCount() - 1) {
                                listener.onPageScrolled(realPosition, positionOffset,
                                        positionOffsetPixels);
                            } else {
                                if (positionOffset > .5) {
                                    listener.onPageScrolled(0, 0, 0);
                                } else {
                                    listener.onPageScrolled(realPosition, 0, 0);
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onPageSelected(int position) {

            int realPosition = loopAdapter.toRealPosition(position);
            // The jump from a copy page to its real twin selects the same real index again; this
            // check keeps listeners from hearing about it twice.
            if (lastPosition != realPosition) {
                lastPosition = realPosition;
                if (pageChangeListeners != null) {
                    for (int i = 0; i < pageChangeListeners.size(); i++) {
                        ViewPager.OnPageChangeListener listener = pageChangeListeners.get(i);
                        if (listener != null) {
                            listener.onPageSelected(realPosition);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void setAdapter(PagerAdapter adapter) {
        loopAdapter = new LoopPagerAdapter(adapter);
        super.setAdapter(loopAdapter);
        // Starts on the first real item, which is virtual 1 when there are copy pages.
        setCurrentItem(0, false);
    }

    @Override
    public PagerAdapter getAdapter() {
        return loopAdapter;
    }

    @Override
    public int getCurrentItem() {
        // Returns a real index, not the virtual index the base ViewPager holds.
        return loopAdapter.toRealPosition(super.getCurrentItem());
    }

    @Override
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Outside listeners are only stored here. They get their callbacks, with real positions,
        // from internalPageListener.
        if (pageChangeListeners == null) {
            pageChangeListeners = new ArrayList<>();
        }
        pageChangeListeners.add(listener);
    }

    @Override
    public void removeOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (pageChangeListeners != null) {
            pageChangeListeners.remove(listener);
        }
    }

    @Override
    public void clearOnPageChangeListeners() {
        if (pageChangeListeners != null) {
            pageChangeListeners.clear();
        }
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // With an empty adapter, the call does nothing. Otherwise the real index is turned into a
        // virtual one before it reaches the base ViewPager.
        if (loopAdapter.getRealCount() == 0) {
            return;
        }
        super.setCurrentItem(loopAdapter.toVirtualPosition(item), smoothScroll);
    }

}
