/*
 * Dialog subclass with only a constructor taking the theme resource, so callers choose the style
 * per instance.
 */
package com.dorrevio.itembank.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 自定义样式的对话框
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
