/*
 * A ViewPager of month pages centred on the current month that holds the selection, today and
 * task-hint state each MonthView reads back while drawing. A pager position maps to a year and
 * month by counting months from today's. Paging or tapping a day updates the selection,
 * invalidates the live pages in monthViews and reports the date to the CalendarCallback.
 */
package com.dorrevio.itembank.widget.calendar.month;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.dorrevio.itembank.widget.calendar.CalendarCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Pages of months, ten years either side of today's month. Paging to a month selects the same day
 * of that month; tapping a day selects it.
 */
public class MonthCalendarView extends ViewPager {

    /**
     * 120 months on either side plus the current one, so TODAY_POSITION is 120.
     */
    private static final int MONTH_COUNT = 241;
    private static final int TODAY_POSITION = MONTH_COUNT / 2;

    private int todayYear, todayMonth, todayDay;
    private int selectYear, selectMonth, selectDay;
    /**
     * -1 matches no real month, so hasTaskHint is false for every day until setTaskHints is
     * called.
     */
    private int hintYear = -1, hintMonth = -1;
    private List<Integer> taskHints = new ArrayList<>();
    private SparseArray<MonthView> monthViews = new SparseArray<>();
    private CalendarCallback callback;

    public MonthCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar today = Calendar.getInstance();
        todayYear = today.get(Calendar.YEAR);
        todayMonth = today.get(Calendar.MONTH);
        todayDay = today.get(Calendar.DAY_OF_MONTH);
        selectYear = todayYear;
        selectMonth = todayMonth;
        selectDay = todayDay;
        // The adapter is set before setCurrentItem, and the listener is added only afterwards, so
        // the first jump to TODAY_POSITION fires no callback.
        setAdapter(new MonthAdapter());
        setCurrentItem(TODAY_POSITION, false);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int year = getYear(position);
                int month = getMonth(position);
                // Keeps the selected day number but clamps it to the new month. With day 31
                // selected, paging to February 2023 gives day 28.
                int day = Math.min(selectDay, getDaysInMonth(year, month));
                selectYear = year;
                selectMonth = month;
                selectDay = day;
                refreshViews();
                if (callback != null) {
                    callback.onPageChanged(year, month, day);
                    callback.onDatePicked(year, month, day);
                    callback.onDateClicked(year, month, day);
                }
            }
        });
    }

    public void setOnCalendarClickListener(CalendarCallback callback) {
        this.callback = callback;
    }

    /**
     * 回到今天
     */
    public void setTodayToView() {
        selectDay = todayDay;
        // On another page, the animated page change selects today through onPageSelected, which
        // now keeps todayDay. On today's page no page change happens, so the click path is used
        // directly.
        if (getCurrentItem() != TODAY_POSITION) {
            setCurrentItem(TODAY_POSITION, true);
        } else {
            onDayClicked(todayYear, todayMonth, todayDay);
        }
    }

    /**
     * The hints belong to the month shown when they are set.
     */
    public void setTaskHints(List<Integer> days) {
        // Hints are bound to the month on screen now. After paging away they stop matching in
        // hasTaskHint until they are set again.
        hintYear = getYear(getCurrentItem());
        hintMonth = getMonth(getCurrentItem());
        taskHints = new ArrayList<>(days);
        refreshViews();
    }

    public void addTaskHint(int day) {
        if (!taskHints.contains(day)) {
            taskHints.add(day);
        }
        refreshViews();
    }

    public void removeTaskHint(int day) {
        // Integer.valueOf selects remove(Object). A bare int would call remove(int index) and drop
        // whatever entry sits at that position.
        taskHints.remove(Integer.valueOf(day));
        refreshViews();
    }

    void onDayClicked(int year, int month, int day) {
        selectYear = year;
        selectMonth = month;
        selectDay = day;
        refreshViews();
        if (callback != null) {
            callback.onDateClicked(year, month, day);
        }
    }

    boolean isSelected(int year, int month, int day) {
        return year == selectYear && month == selectMonth && day == selectDay;
    }

    boolean isToday(int year, int month, int day) {
        return year == todayYear && month == todayMonth && day == todayDay;
    }

    public boolean hasTaskHint(int year, int month, int day) {
        return year == hintYear && month == hintMonth && taskHints.contains(day);
    }

    static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields so only year, month and day 1 are set.
        // getActualMaximum then gives the real month length, for example 29 for February 2024.
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private int getYear(int position) {
        // Counts months from year 0. With today in March 2024 (month 2), position 119 gives
        // 24288+2-1 = 24289, so year 24289/12 = 2024 and month 24289%12 = 1, February.
        return (todayYear * 12 + todayMonth + position - TODAY_POSITION) / 12;
    }

    private int getMonth(int position) {
        return (todayYear * 12 + todayMonth + position - TODAY_POSITION) % 12;
    }

    private void refreshViews() {
        // Only pages the adapter currently holds are invalidated. Each redraw queries isSelected,
        // isToday and hasTaskHint again.
        for (int i = 0; i < monthViews.size(); i++) {
            monthViews.valueAt(i).invalidate();
        }
    }

    private class MonthAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return MONTH_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MonthView monthView = new MonthView(getContext(), MonthCalendarView.this, getYear(position), getMonth(position));
            container.addView(monthView);
            monthViews.put(position, monthView);
            return monthView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            monthViews.remove(position);
        }
    }
}
