/*
 * A plain RecyclerView type with only the inflation constructor, so layouts can declare it for
 * ScheduleLayout.
 */
package com.dorrevio.itembank.widget.calendar.schedule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 日程列表
 */
public class ScheduleRecyclerView extends RecyclerView {

    public ScheduleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
