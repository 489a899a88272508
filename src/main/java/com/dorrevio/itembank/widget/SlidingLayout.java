/*
 * Wraps an Activity's content to add swipe-right-to-close. bindActivity() moves the content view
 * into this layout, onInterceptTouchEvent claims a mostly rightward drag, and onTouchEvent slides
 * the content with the finger. On release, the content either slides fully off and the Activity
 * finishes without a transition, or springs back to zero.
 */
package com.dorrevio.itembank.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 滑动返回: 包住Activity的内容, 向右滑过三分之一屏宽即关闭Activity
 */
public class SlidingLayout extends FrameLayout {

    private Activity activity;
    private View contentView;
    /**
     * System touch slop in pixels. Moves shorter than this are not treated as drags.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public SlidingLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 把Activity的内容移进本布局, 本布局再放回DecorView
     */
    public void bindActivity(Activity activity) {
        // The decor view must already hold the content as its first child. The Activity is kept so
        // it can be finished at the end of a swipe.
        this.activity = activity;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        contentView = decorView.getChildAt(0);
        decorView.removeView(contentView);
        addView(contentView);
        decorView.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the content under the finger moves
                // during the drag.
                downX = ev.getRawX();
                downY = ev.getRawY();
                lastX = downX;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // Only a rightward move past the slop that is at least twice as horizontal as
                // vertical is claimed. For example, dx 30 with dy 10 is claimed, dx 30 with dy 20
                // is not, and children keep every other gesture.
                if (dx > touchSlop && dx > Math.abs(dy) * 2) {
                    dragging = true;
                    lastX = ev.getRawX();
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true for down keeps the following move and up events coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float translation = contentView.getTranslationX() + event.getRawX() - lastX;
                    // The content follows the finger but never goes left of its resting place.
                    contentView.setTranslationX(Math.max(0, translation));
                    lastX = event.getRawX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // The threshold is an integer third of the width, so 1080px gives 360. Past
                    // it, the content slides off over 200ms and then the Activity closes.
                    if (contentView.getTranslationX() > getWidth() / 3) {
                        contentView.animate().translationX(getWidth()).setDuration(200)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        activity.finish();
                                        // Zero animations keep a default exit transition from
                                        // playing after the slide.
                                        activity.overridePendingTransition(0, 0);
                                    }
                                }).start();
                    } else {
                        // setListener(null) drops any listener set earlier, so this return
                        // animation cannot finish the Activity.
                        contentView.animate().translationX(0).setDuration(200).setListener(null).start();
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
