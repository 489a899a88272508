/*
 * Scroller that forces one fixed duration on every ViewPager page animation. injectInto stores the
 * duration and puts this instance into the pager's private mScroller field by reflection. Both
 * startScroll overloads then ignore the requested duration.
 */
package com.dorrevio.itembank.widget.bannerview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class FixedSpeedScroller extends Scroller {

    private int scrollDuration = 1000;

    public void injectInto(ViewPager viewPager, int scrollDuration) {
        //保存滚动时长
        this.scrollDuration = scrollDuration;
        try {
            /*通过反射获取ViewPager的私有属性mScroller*/
            Field scrollField = ViewPager.class.getDeclaredField("mScroller");
            scrollField.setAccessible(true);
            scrollField.set(viewPager, this);
        } catch (Exception e) {
            // If reflection fails, the stack trace is printed and the pager keeps its own
            // scroller, so durations stay the default.
            e.printStackTrace();
        }
    }

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int scrollDuration) {
        // The duration the pager asks for, such as a faster one for a fling, is replaced by the
        // stored value.
        super.startScroll(startX, startY, dx, dy, this.scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
