/*
 * Text view subclass that only passes the layout constructor through and adds no behavior of its
 * own.
 */
package com.dorrevio.itembank.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 应用内统一使用的文本控件
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
