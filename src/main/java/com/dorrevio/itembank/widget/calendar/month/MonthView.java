/*
 * Draws one month page and turns taps into day selections. Each day's cell follows from
 * firstDayOffset plus the day number in a fixed 6 by 7 grid sized from the view's width and
 * height. Drawing asks the owning MonthCalendarView whether a day is selected, today or hinted. A
 * released touch is mapped back to a day and passed to its onDayClicked.
 */
package com.dorrevio.itembank.widget.calendar.month;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import com.dorrevio.itembank.R;

import java.util.Calendar;

/**
 * One month as a 6 x 7 grid of days, Sunday first. The selected day is circled and days with
 * classes get a dot under the number.
 */
public class MonthView extends View {

    private static final int ROWS = 6;
    private static final int COLUMNS = 7;

    private MonthCalendarView calendarView;
    private int year;
    private int month;
    private int firstDayOffset;
    private int daysInMonth;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int textColor;
    private int selectColor;
    private int selectTextColor;
    private int hintColor;

    public MonthView(Context context, MonthCalendarView calendarView, int year, int month) {
        super(context);
        this.calendarView = calendarView;
        this.year = year;
        this.month = month;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        // Columns start at Sunday, so a month whose first day is a Sunday gets offset 0 and a
        // Saturday gets 6.
        firstDayOffset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        daysInMonth = MonthCalendarView.getDaysInMonth(year, month);
        textColor = ContextCompat.getColor(context, R.color.black);
        selectColor = ContextCompat.getColor(context, R.color.title);
        selectTextColor = ContextCompat.getColor(context, R.color.white);
        hintColor = ContextCompat.getColor(context, R.color.title);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / (float) COLUMNS;
        float cellHeight = getHeight() / (float) ROWS;
        // 40% of the smaller cell side keeps the circle round and inside non-square cells.
        float radius = Math.min(cellWidth, cellHeight) * 0.4f;
        paint.setTextSize(cellHeight * 0.35f);
        for (int day = 1; day <= daysInMonth; day++) {
            int index = firstDayOffset + day - 1;
            float centerX = (index % COLUMNS + 0.5f) * cellWidth;
            // With firstDayOffset 3, day 10 has index 12, which is column 5, row 1.
            float centerY = (index / COLUMNS + 0.5f) * cellHeight;
            boolean selected = calendarView.isSelected(year, month, day);
            if (selected) {
                paint.setColor(selectColor);
                canvas.drawCircle(centerX, centerY, radius, paint);
                paint.setColor(selectTextColor);
            } else if (calendarView.isToday(year, month, day)) {
                paint.setColor(selectColor);
            } else {
                paint.setColor(textColor);
            }
            // ascent is negative, so subtracting half of descent plus ascent lowers the baseline
            // until the digits' middle sits on centerY.
            canvas.drawText(String.valueOf(day), centerX, centerY - (paint.descent() + paint.ascent()) / 2, paint);
            if (calendarView.hasTaskHint(year, month, day)) {
                // On the filled circle the dot takes the selected text colour so it stays visible.
                paint.setColor(selected ? selectTextColor : hintColor);
                canvas.drawCircle(centerX, centerY + radius * 0.7f, radius * 0.1f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming ACTION_DOWN is what lets the view receive the ACTION_UP that follows.
                return true;
            case MotionEvent.ACTION_UP:
                int column = (int) (event.getX() / (getWidth() / (float) COLUMNS));
                int row = (int) (event.getY() / (getHeight() / (float) ROWS));
                // Reverses the drawing layout. With firstDayOffset 3, a tap in row 1, column 5
                // gives 7+5-3+1 = 10.
                int day = row * COLUMNS + column - firstDayOffset + 1;
                // Blank cells before day 1 or after the last day, and touches released outside the
                // view, give out-of-range values and are ignored.
                if (column < COLUMNS && row < ROWS && day >= 1 && day <= daysInMonth) {
                    calendarView.onDayClicked(year, month, day);
                }
                performClick();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
