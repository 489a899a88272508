package com.dorrevio.itembank.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import com.dorrevio.itembank.R;

/**
 * 验证码输入框: 每位数字一个格子, 格子下方一条横线; 当前要输入的格子用选中颜色,
 * 输满figures位时回调onInputCompleted
 */
public class VerificationCodeEditText extends AppCompatEditText implements VerificationCodeInput {

    private int figures;
    private int verCodeMargin;
    private int bottomLineHeight;
    private int bottomNormalColor;
    private int bottomSelectedColor;
    private int selectedBackgroundColor;
    private VerificationCodeListener listener;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerificationCodeEditText);
        figures = typedArray.getInteger(R.styleable.VerificationCodeEditText_figures, 6);
        verCodeMargin = typedArray.getDimensionPixelSize(R.styleable.VerificationCodeEditText_verCodeMargin, (int) (10 * density));
        bottomLineHeight = typedArray.getDimensionPixelSize(R.styleable.VerificationCodeEditText_bottomLineHeight, (int) (2 * density));
        bottomNormalColor = typedArray.getColor(R.styleable.VerificationCodeEditText_bottomLineNormalColor, Color.parseColor("#CCCCCC"));
        bottomSelectedColor = typedArray.getColor(R.styleable.VerificationCodeEditText_bottomLineSelectedColor, Color.parseColor("#2EC26B"));
        selectedBackgroundColor = typedArray.getColor(R.styleable.VerificationCodeEditText_selectedBackgroundColor, Color.TRANSPARENT);
        typedArray.recycle();
        setBackgroundColor(Color.TRANSPARENT);
        setCursorVisible(false);
        setLongClickable(false);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(figures)});
    }

    @Override
    public void setFigures(int figures) {
        this.figures = figures;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(figures)});
        invalidate();
    }

    @Override
    public void setVerCodeMargin(int margin) {
        this.verCodeMargin = margin;
        invalidate();
    }

    @Override
    public void setBottomLineHeight(int height) {
        this.bottomLineHeight = height;
        invalidate();
    }

    @Override
    public void setBottomNormalColor(int color) {
        this.bottomNormalColor = ContextCompat.getColor(getContext(), color);
        invalidate();
    }

    @Override
    public void setBottomSelectedColor(int color) {
        this.bottomSelectedColor = ContextCompat.getColor(getContext(), color);
        invalidate();
    }

    @Override
    public void setSelectedBackgroundColor(int color) {
        this.selectedBackgroundColor = ContextCompat.getColor(getContext(), color);
        invalidate();
    }

    @Override
    public void setOnVerificationCodeChangedListener(VerificationCodeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (listener != null) {
            listener.onTextChanged(text, start, lengthBefore, lengthAfter);
            if (text.length() == figures) {
                listener.onInputCompleted(text);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cellWidth = (width - verCodeMargin * (figures - 1)) / (float) figures;
        CharSequence text = getText();
        int length = text == null ? 0 : text.length();
        int current = Math.min(length, figures - 1);
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextSize(getTextSize());
        textPaint.setTextAlign(Paint.Align.CENTER);
        float baseline = getPaddingTop() + height / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < figures; i++) {
            float left = getPaddingLeft() + i * (cellWidth + verCodeMargin);
            boolean selected = hasFocus() && i == current;
            if (selected) {
                backgroundPaint.setColor(selectedBackgroundColor);
                canvas.drawRect(left, getPaddingTop(), left + cellWidth, getPaddingTop() + height, backgroundPaint);
            }
            linePaint.setColor(selected ? bottomSelectedColor : bottomNormalColor);
            canvas.drawRect(left, getPaddingTop() + height - bottomLineHeight, left + cellWidth,
                    getPaddingTop() + height, linePaint);
            if (i < length) {
                canvas.drawText(String.valueOf(text.charAt(i)), left + cellWidth / 2, baseline, textPaint);
            }
        }
    }
}
