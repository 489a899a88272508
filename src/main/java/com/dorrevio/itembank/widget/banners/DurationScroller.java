/*
 * A Scroller that swaps itself into a ViewPager so that every page scroll takes a fixed time.
 * attachToPager first stores the wanted duration, then sets itself as the pager's scroller through
 * reflection. From then on the pager's scroll calls land in the overridden startScroll methods,
 * which always use the stored duration.
 */
package com.dorrevio.itembank.widget.banners;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class DurationScroller extends Scroller {

    /**
     * Scroll time in milliseconds, used until attachToPager replaces it.
     */
    private int duration = 800;

    public DurationScroller(Context context) {
        super(context);
    }

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public DurationScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    /**
     * 通过反射替换ViewPager的Scroller，设置滑动时长
     */
    public void attachToPager(ViewPager viewpager, int duration) {
        this.duration = duration;
        try {
            // Reflection is needed because ViewPager keeps its Scroller in a private field named
            // mScroller, with no setter.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewpager, this);
        } catch (Exception e) {
            // If the field lookup or assignment fails, the pager keeps its own scroller, and this
            // object's duration has no effect on it.
            e.printStackTrace();
        }
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration the pager asks for is ignored, so smooth scrolls and flings all run for the
        // same stored time.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
