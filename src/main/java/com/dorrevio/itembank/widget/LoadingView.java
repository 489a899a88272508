/*
 * Builds the overlay with its spinner and message once in the constructor. show attaches it to the
 * given parent, and hide detaches it, so one instance can be shown and hidden repeatedly.
 */
package com.dorrevio.itembank.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载进度框: 盖在给定父布局上的一层遮罩, 中间是进度圈和提示文字
 */
public class LoadingView {

    private ViewGroup parent;
    private LinearLayout overlay;

    /**
     * @param cancelable 为true时点击遮罩即隐藏, 否则遮罩拦下所有点击
     */
    public LoadingView(ViewGroup parent, Context context, String message, final boolean cancelable) {
        this.parent = parent;
        overlay = new LinearLayout(context);
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setGravity(Gravity.CENTER);
        // #66000000 is black at alpha 0x66, about 40% opacity.
        overlay.setBackgroundColor(Color.parseColor("#66000000"));
        // Clickable, so touches stop at the overlay and do not reach the views under it, even when
        // it is not cancelable.
        overlay.setClickable(true);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable) {
                    hide();
                }
            }
        });
        overlay.addView(new ProgressBar(context), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setText(message);
        overlay.addView(messageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void show() {
        // Skipped when already attached, because adding a view that has a parent throws.
        if (overlay.getParent() == null) {
            parent.addView(overlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Raises the overlay above children added after it.
        overlay.bringToFront();
        overlay.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // Hiding an overlay that is not attached does nothing.
        if (overlay.getParent() != null) {
            parent.removeView(overlay);
        }
    }
}
