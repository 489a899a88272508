/*
 * Adds load-more to a swipe-to-refresh layout that holds a RecyclerView. setLoad() finds the list
 * among the descendants, adds a footer as a child of this layout and widens the list's bottom
 * padding by the footer height. The footer then floats in that gap. Scroll and layout callbacks
 * call updateFooter() to move the footer under the last item, and loadMore() to ask the listener
 * for the next page once the list can't scroll down. The owner must call setLoading(false) when
 * the page arrives before another load can start.
 */
package com.dorrevio.itembank.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrevio.itembank.R;

/**
 * 带上拉加载更多的下拉刷新布局(RecyclerView版): 加载更多的footer跟在列表最后一项下面,
 * 列表滑到底部时回调OnLoadListener.onLoad(footer)
 */
public class RecyleviewSwipeRefreshLayout extends SwipeRefreshLayout {

    private RecyclerView recyclerView;
    private View footerView;
    private OnLoadListener onLoadListener;
    /**
     * Footer height, measured once in setLoad(). It is both the extra bottom padding and the
     * footer's laid-out height.
     */
    private int footerHeight;
    /**
     * The list's own bottom padding before footer space was added, so showing and hiding the
     * footer can restore it.
     */
    private int recyclerPaddingBottom;
    /** setLoad()之后为true */
    private boolean load;
    /** 正在加载下一页 */
    private boolean loading;
    private boolean footerShown;

    public interface OnLoadListener {
        void onLoad(View loadView);
    }

    public RecyleviewSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开启加载更多: 加上footer并监听RecyclerView滑动到底部
     */
    public void setLoad() {
        // Set-up runs only once and needs the children already attached. If no RecyclerView is
        // found, the method returns and load stays false.
        if (recyclerView == null) {
            recyclerView = findRecyclerView(this);
            if (recyclerView == null) {
                return;
            }
            footerView = LayoutInflater.from(getContext()).inflate(R.layout.view_load_more_footer, this, false);
            footerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            footerHeight = footerView.getMeasuredHeight();
            footerView.setVisibility(View.INVISIBLE);
            addView(footerView);
            recyclerPaddingBottom = recyclerView.getPaddingBottom();
            // With clipping off, items scroll into the padding, which leaves room for the footer
            // below the last one.
            recyclerView.setClipToPadding(false);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView view, int newState) {
                    // Covers a fling or drag that comes to rest at the bottom. onScrolled below
                    // covers moving down into the bottom.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !view.canScrollVertically(1)) {
                        loadMore();
                    }
                }

                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    updateFooter();
                    if (dy > 0 && !view.canScrollVertically(1)) {
                        loadMore();
                    }
                }
            });
            recyclerView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    updateFooter();
                }
            });
        }
        // Later calls skip the set-up and only turn loading back on and show the footer again.
        load = true;
        setFooterShown(true);
    }

    public boolean getLoad() {
        return load;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * 收起footer, 不再触发加载更多
     */
    public void hideFooter() {
        setFooterShown(false);
    }

    private void setFooterShown(boolean shown) {
        if (recyclerView == null) {
            return;
        }
        footerShown = shown;
        // For example, an original padding of 8px and a footer of 40px give 48px while shown and
        // 8px when hidden.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(), recyclerPaddingBottom + (shown ? footerHeight : 0));
        updateFooter();
    }

    /**
     * footer只在列表最后一项可见时显示, 紧贴在它下面
     */
    private void updateFooter() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        int childCount = recyclerView.getChildCount();
        if (!footerShown || count == 0 || childCount == 0) {
            footerView.setVisibility(View.INVISIBLE);
            return;
        }
        View lastChild = recyclerView.getChildAt(childCount - 1);
        // Only the adapter's last item gets the footer under it. Any other last child means the
        // end of the list is off screen.
        if (recyclerView.getChildAdapterPosition(lastChild) != count - 1) {
            footerView.setVisibility(View.INVISIBLE);
            return;
        }
        int bottom = recyclerView.getLayoutManager().getDecoratedBottom(lastChild);
        // The decorated bottom is in RecyclerView coordinates, and adding each ancestor's top up
        // to this layout converts it. For example, a bottom of 800 inside a list whose top is 100
        // gives 900.
        for (View view = recyclerView; view != this; view = (View) view.getParent()) {
            bottom += view.getTop();
        }
        // The footer is laid out at top 0, so this translation puts its top at the last item's
        // bottom.
        footerView.setTranslationY(bottom - footerView.getTop());
        footerView.setVisibility(View.VISIBLE);
    }

    private void loadMore() {
        // Only one request runs at a time: loading stays true until setLoading(false). Nothing
        // fires while the footer is hidden, while refreshing, or without a listener.
        if (!load || !footerShown || loading || isRefreshing() || onLoadListener == null) {
            return;
        }
        loading = true;
        onLoadListener.onLoad(footerView);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (footerView != null) {
            // Forces the footer to the full width of this layout and to the height measured in
            // setLoad().
            footerView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(footerHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (footerView != null) {
            // The footer is laid out at the top, then moved by translation to its place under the
            // last item.
            footerView.layout(0, 0, getMeasuredWidth(), footerHeight);
            updateFooter();
        }
    }

    private static RecyclerView findRecyclerView(ViewGroup group) {
        // Searches depth-first in child order, and the first RecyclerView found wins, so the list
        // need not be a direct child.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = findRecyclerView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
