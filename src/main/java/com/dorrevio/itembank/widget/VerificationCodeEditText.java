/*
 * A digits-only EditText capped at figures characters, six by default. It forwards every text
 * change to the listener and also reports completion whenever the text reaches full length.
 */
package com.dorrevio.itembank.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * 验证码输入框: 最多输入figures位数字, 输满时回调onInputCompleted;
 * 不画格子和横线, 格子间距、横线和颜色的设置方法不起作用
 */
public class VerificationCodeEditText extends AppCompatEditText implements VerificationCodeInput {

    private int figures = 6;
    private VerificationCodeListener listener;

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Long press is off, so the long-press menu for selecting or pasting text is not offered.
        setLongClickable(false);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter drops typed or pasted characters beyond figures.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(figures)});
    }

    @Override
    public void setFigures(int figures) {
        this.figures = figures;
        // Replaces every filter on the field with a new length cap. The counter used for
        // completion changes with it.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(figures)});
    }

    @Override
    public void setVerCodeMargin(int margin) {
    }

    @Override
    public void setBottomLineHeight(int height) {
    }

    @Override
    public void setBottomNormalColor(int color) {
    }

    @Override
    public void setBottomSelectedColor(int color) {
    }

    @Override
    public void setSelectedBackgroundColor(int color) {
    }

    @Override
    public void setOnVerificationCodeChangedListener(VerificationCodeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Completion fires on every change that leaves exactly figures characters, such as typing
        // the sixth digit, and fires again if a digit is deleted and retyped.
        if (listener != null) {
            listener.onTextChanged(text, start, lengthBefore, lengthAfter);
            if (text.length() == figures) {
                listener.onInputCompleted(text);
            }
        }
    }
}
