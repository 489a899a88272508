/*
 * Declares the setters a verification-code entry widget offers for digit count, spacing, underline
 * height and colors, plus a listener for text changes and completion.
 */
package com.dorrevio.itembank.widget;

import android.support.annotation.ColorRes;

/**
 * 验证码输入控件
 * */

public interface VerificationCodeInput {
    /**
     *
     * 验证码变化及输入完成的监听
     */
    interface VerificationCodeListener{
        void onTextChanged(CharSequence s, int start, int before, int count);

        void onInputCompleted(CharSequence s);
    }

    //set methods

    void setFigures(int figures);

    void setVerCodeMargin(int margin);

    void setBottomLineHeight(int height);


    void setBottomNormalColor(@ColorRes int color);

    void setBottomSelectedColor(@ColorRes int color);

    void setSelectedBackgroundColor(@ColorRes int color);


    void setOnVerificationCodeChangedListener(VerificationCodeListener listener);
}
