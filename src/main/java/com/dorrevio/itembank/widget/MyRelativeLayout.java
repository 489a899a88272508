/*
 * RelativeLayout subclass adding only the layout constructor; nothing in this class hides or shows
 * it.
 */
package com.dorrevio.itembank.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 视频页下方的内容区域, 全屏播放时隐藏
 */
public class MyRelativeLayout extends RelativeLayout {

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
