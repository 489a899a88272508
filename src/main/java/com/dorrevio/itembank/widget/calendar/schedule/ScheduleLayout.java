/*
 * A vertical LinearLayout that finds its calendar and list children after inflation and forwards
 * the callback and task-hint calls to the MonthCalendarView.
 */
package com.dorrevio.itembank.widget.calendar.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.widget.calendar.CalendarCallback;
import com.dorrevio.itembank.widget.calendar.month.MonthCalendarView;

import java.util.List;

/**
 * Month calendar (child mcvCalendar) above the schedule list (child rvScheduleList).
 */
public class ScheduleLayout extends LinearLayout {

    private MonthCalendarView monthCalendar;
    private ScheduleRecyclerView scheduleRecyclerView;

    public ScheduleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children only exist once inflation finishes. Until then every forwarding method
        // meets a null calendar, and children with other types under these ids make the casts
        // fail.
        monthCalendar = (MonthCalendarView) findViewById(R.id.mcvCalendar);
        scheduleRecyclerView = (ScheduleRecyclerView) findViewById(R.id.rvScheduleList);
    }

    public void setOnCalendarClickListener(CalendarCallback callback) {
        monthCalendar.setOnCalendarClickListener(callback);
    }

    public ScheduleRecyclerView getSchedulerRecyclerView() {
        return scheduleRecyclerView;
    }

    public MonthCalendarView getMonthCalendar() {
        return monthCalendar;
    }

    /**
     * 设置当前月份有课程的日期
     */
    public void setTaskHints(List<Integer> days) {
        // The days attach to whichever month the calendar shows at the moment of this call.
        monthCalendar.setTaskHints(days);
    }

    public void addTaskHint(int day) {
        monthCalendar.addTaskHint(day);
    }

    public void removeTaskHint(int day) {
        monthCalendar.removeTaskHint(day);
    }
}
