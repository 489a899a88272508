/*
 * attach registers a global layout listener on the given view. On each layout pass, the listener
 * compares the window's visible bottom with the last value it applied. Only when that value
 * changed does it set the view's layout height to it and request a new layout.
 */
package com.dorrevio.itembank.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

//布局变化时（如软键盘弹起），把视图高度调整为窗口可见区域的底部位置
public class KeyboardHeightObserver {

    private int lastHeight;
    private View view;
    private ViewGroup.LayoutParams layoutParams;

    private KeyboardHeightObserver(View v) {
        // A null view attaches nothing and leaves every field unset.
        if (v == null) {
            return;
        }

        view = v;
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                updateHeight();
            }
        });

        layoutParams = view.getLayoutParams();
    }

    private void updateHeight() {
        int h = getVisibleBottom();
        // Comparing with lastHeight, which starts at 0, stops the requested layout from
        // re-triggering an endless cycle. The pass it starts finds the same value and does
        // nothing.
        if (h != lastHeight) {
            layoutParams.height = h;
            view.requestLayout();
            lastHeight = h;
        }
    }

    /**
     * The observer is not stored anywhere. It stays alive only through the listener held by the
     * view tree observer.
     */
    public static void attach(View v) {
        new KeyboardHeightObserver(v);
    }

    private int getVisibleBottom() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);

        return r.bottom;
    }

}
