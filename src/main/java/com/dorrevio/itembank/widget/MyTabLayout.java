/*
 * TabLayout subclass plus a static helper that works on any TabLayout. After the next layout pass,
 * the helper narrows each tab to the measured width of its text with fixed side margins.
 */
package com.dorrevio.itembank.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * TabLayout, 可把每个Tab收窄到文字宽度(指示条随之与文字等宽)
 */
public class MyTabLayout extends TabLayout {

    public MyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 每个Tab宽度取其文字宽度, 左右各留margin像素
     */
    public static void setTabWidth(final TabLayout tabLayout, final int margin) {
        // Posted so it runs after the tabs have been created and laid out; tab views may not exist
        // yet at call time.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // Relies on the first child of the TabLayout being the strip that holds one view
                // per tab.
                ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    View tabView = tabStrip.getChildAt(i);
                    int textWidth = 0;
                    if (tabView instanceof ViewGroup) {
                        ViewGroup group = (ViewGroup) tabView;
                        for (int j = 0; j < group.getChildCount(); j++) {
                            if (group.getChildAt(j) instanceof TextView) {
                                TextView textView = (TextView) group.getChildAt(j);
                                // If a tab has several TextViews, the last one sets the width. A
                                // tab without one gets width 0 and shows only its margins.
                                textWidth = (int) textView.getPaint().measureText(textView.getText().toString());
                            }
                        }
                    }
                    tabView.setPadding(0, 0, 0, 0);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    params.width = textWidth;
                    // Weight is cleared so leftover space is not shared out and the tab stays at
                    // the text width.
                    params.weight = 0;
                    // With margin 20 and 60px of text, each tab takes a 100px slot.
                    params.leftMargin = margin;
                    params.rightMargin = margin;
                    tabView.setLayoutParams(params);
                    tabView.invalidate();
                }
            }
        });
    }
}
