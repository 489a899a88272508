/*
 * Progress bar subclass with only the layout constructor, so all of its behavior is the
 * platform's.
 */
package com.dorrevio.itembank.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Material风格的圆形加载进度
 */
public class MdStyleProgress extends ProgressBar {

    public MdStyleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
