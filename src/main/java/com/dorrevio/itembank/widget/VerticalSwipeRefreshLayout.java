/*
 * Adds load-more for a ListView found among the descendants of this vertical-only refresh layout.
 * setLoad() inflates a footer, adds it to the list and installs a scroll listener. When the footer
 * is the last visible row, loadMore() hands it to the listener, and the loading flag blocks
 * repeats until setLoading(false). startLoading() and stopLoading() resume and pause this while
 * re-adding or removing the footer, and disableLoadMore() pauses it only.
 */
package com.dorrevio.itembank.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dorrevio.itembank.R;

/**
 * 带上拉加载更多的下拉刷新布局: 在内部ListView底部加一个加载更多的footer,
 * 滑到底部时回调LoadListener.onLoad(footer)
 */
public class VerticalSwipeRefreshLayout extends VerticalRefreshLayout {

    private ListView listView;
    private View footerView;
    private LoadListener loadListener;
    /** setLoad()之后为true */
    private boolean load;
    /** 正在加载下一页 */
    private boolean loading;
    /** 暂停触发加载更多 */
    private boolean loadMoreStopped;
    /**
     * Guards addFooterView and removeFooterView so the footer is never added twice or removed when
     * absent.
     */
    private boolean footerAdded;
    /**
     * Set once setProgressViewOffset is called, and nothing here clears it.
     */
    private boolean usingCustomStart;
    /**
     * Last state reported by the scroll listener. It tells real scrolling apart from onScroll
     * calls made while the list sits idle.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public interface LoadListener {
        void onLoad(View loadView);
    }

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开启加载更多: 给内部ListView加上footer并监听滑动到底部
     */
    public void setLoad() {
        // Set-up runs only once and needs the ListView already attached. If none is found, the
        // method returns and load stays false.
        if (listView == null) {
            listView = findListView(this);
            if (listView == null) {
                return;
            }
            footerView = LayoutInflater.from(getContext()).inflate(R.layout.view_load_more_footer, listView, false);
            // Replaces any scroll listener the list already had.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int state) {
                    scrollState = state;
                    if (state == SCROLL_STATE_IDLE && isFooterVisible()) {
                        loadMore();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // While the list is idle, onScroll calls don't trigger a load. A load starts
                    // only from a drag or fling that reaches the footer, or from the idle check
                    // above.
                    if (scrollState != SCROLL_STATE_IDLE && isFooterVisible()) {
                        loadMore();
                    }
                }
            });
        }
        load = true;
        loadMoreStopped = false;
        showFooter();
    }

    public boolean getLoad() {
        return load;
    }

    public void setOnLoadListener(LoadListener listener) {
        this.loadListener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void showFooter() {
        if (listView != null && !footerAdded) {
            // Added with no data and as not selectable, so the footer does not act as a list item.
            listView.addFooterView(footerView, null, false);
            footerAdded = true;
        }
    }

    public void hideFooter() {
        if (listView != null && footerAdded) {
            listView.removeFooterView(footerView);
            footerAdded = false;
        }
    }

    /**
     * 不再触发加载更多, footer留着显示"没有更多"
     */
    public void disableLoadMore() {
        loadMoreStopped = true;
    }

    /**
     * 重新开始一轮加载更多(新的搜索或刷新)
     */
    public void startLoading() {
        loadMoreStopped = false;
        showFooter();
    }

    /**
     * 停止加载更多并收起footer, 直到startLoading()
     */
    public void stopLoading() {
        loading = false;
        loadMoreStopped = true;
        hideFooter();
    }

    public boolean isUsingCustomStart() {
        return usingCustomStart;
    }

    @Override
    public void setProgressViewOffset(boolean scale, int start, int end) {
        super.setProgressViewOffset(scale, start, end);
        usingCustomStart = true;
    }

    private boolean isFooterVisible() {
        // getCount includes the footer, so with 20 rows plus the footer, the footer is visible
        // when the last visible position is 20.
        return footerAdded && listView.getLastVisiblePosition() == listView.getCount() - 1;
    }

    private void loadMore() {
        // No request is sent while paused by disableLoadMore or stopLoading, while already
        // loading, while refreshing, or without a listener.
        if (!load || loading || loadMoreStopped || isRefreshing() || loadListener == null) {
            return;
        }
        loading = true;
        loadListener.onLoad(footerView);
    }

    private static ListView findListView(ViewGroup group) {
        // Searches depth-first in child order, and the first ListView found is used.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof ViewGroup) {
                ListView found = findListView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
