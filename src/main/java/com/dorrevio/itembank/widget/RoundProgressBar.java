/*
 * Draws a circular progress ring: a light gray full circle, a blue arc for progress starting at 12
 * o'clock and running clockwise, and the whole percentage centered inside.
 */
package com.dorrevio.itembank.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条: 灰色底环上画出当前进度的圆弧, 中间显示百分比
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void setProgress(int progress) {
        // Clamps to the range 0..max, so 150 becomes 100. postInvalidate lets this be called from
        // a non-UI thread.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float ringWidth = getResources().getDisplayMetrics().density * 3;
        // Subtracting the 3dp stroke width keeps the stroke inside the view.
        float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.parseColor("#2196F3"));
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The sweep is progress's share of 360 degrees, so 25 of 100 gives 90. A max of 0 draws no
        // arc.
        canvas.drawArc(oval, -90, max > 0 ? 360f * progress / max : 0, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(radius * 0.6f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Integer division truncates, so 1 of 3 shows 33%.
        String text = (max > 0 ? progress * 100 / max : 0) + "%";
        // Shifting the baseline by half of ascent plus descent centers the text vertically on cy.
        canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
