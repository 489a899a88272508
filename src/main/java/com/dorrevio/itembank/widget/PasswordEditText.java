/*
 * An EditText for passwords with an eye icon at its right end, where releasing a tap over the icon
 * flips the text between masked and plain. init() sizes both icons and starts masked, and
 * onTouchEvent sends icon taps to setPasswordVisible, which keeps the flag, the transformation and
 * the icon in step.
 */
package com.dorrevio.itembank.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dorrevio.itembank.R;

/**
 * 密码输入框: 右侧眼睛图标切换明文/密文显示
 */
public class PasswordEditText extends AppCompatEditText {

    private Drawable showDrawable;
    private Drawable hideDrawable;
    private boolean passwordVisible;

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Icons are 1.2 times the text size, so 40px text gives 48px square icons. Explicit bounds
        // are needed because setCompoundDrawables draws with each drawable's own bounds.
        int size = (int) (getTextSize() * 1.2f);
        showDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_password_show);
        showDrawable.setBounds(0, 0, size, size);
        hideDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_password_hide);
        hideDrawable.setBounds(0, 0, size, size);
        setSingleLine();
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setPasswordVisible(false);
    }

    private void setPasswordVisible(boolean visible) {
        passwordVisible = visible;
        setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and replaces only the right one, so the icon
        // always matches the current state.
        setCompoundDrawables(drawables[0], drawables[1], visible ? showDrawable : hideDrawable, drawables[3]);
        // Moves the cursor back to the end after the transformation is swapped.
        setSelection(length());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is a strip at the right edge, inside the right padding and as wide as the
        // icon. The event is consumed so the tap does not also reach the text field.
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - showDrawable.getBounds().width()) {
            setPasswordVisible(!passwordVisible);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
