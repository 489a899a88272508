package com.dorrevio.itembank.widget.calendar;

/**
 * Calendar events. Months are 0-based.
 */
public interface CalendarCallback {

    /**
     * 月份翻页
     */
    void onPageChanged(int year, int month, int day);

    /**
     * 点击日期
     */
    void onDateClicked(int year, int month, int day);

    /**
     * 选中日期所在的月份成为当前月份
     */
    void onDatePicked(int year, int month, int day);
}
