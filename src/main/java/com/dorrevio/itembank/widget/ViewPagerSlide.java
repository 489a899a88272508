/*
 * A ViewPager whose swiping can be switched off. While scroll is false, both touch methods return
 * false without calling the pager, so drags are neither intercepted nor handled. Pages can still
 * be changed from code.
 */
package com.dorrevio.itembank.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止左右滑动切换的ViewPager
 */
public class ViewPagerSlide extends ViewPager {

    private boolean scroll = true;

    public ViewPagerSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param scroll false时不能滑动切换页面
     */
    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scroll && super.onTouchEvent(ev);
    }
}
