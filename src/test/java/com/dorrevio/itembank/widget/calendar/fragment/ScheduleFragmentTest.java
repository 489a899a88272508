/*
 * Checks the class calendar tab of CalendarFragment: the month title and its class marks, the
 * classes of a tapped day, the today button, and what tapping a class does. Days are counted from
 * the test's own clock. The server is expected to place lesson 4 today, lesson 3 yesterday,
 * nothing four days ahead and more than a page eight days ahead. openCalendar must run first in
 * each test, as it sets the fields the other steps read.
 */
package com.dorrevio.itembank.widget.calendar.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.fragment.CalendarFragment;
import com.dorrevio.itembank.fragment.VideoTestBase;
import com.dorrevio.itembank.widget.calendar.month.MonthCalendarView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The class calendar: the month's class days, a day's classes, the today button, playing a class. */
public class ScheduleFragmentTest extends VideoTestBase {

    /**
     * Titles of the first class today and yesterday, used to tell which day's list has loaded.
     */
    private static final String TODAY = "第4课 药物液体制剂";
    private static final String YESTERDAY = "第3课 药物固体制剂";

    /**
     * Set by openCalendar and read by tapDay and the tests.
     */
    private ScheduleFragment schedule;
    private RecyclerView classes;

    private void openCalendar() throws Exception {
        login(USER, PASSWORD);
        CalendarFragment calendar = open(CalendarFragment.class, null);
        waitFor(() -> calendar.getChildFragmentManager().findFragmentByTag("ScheduleFragment") != null);
        schedule = (ScheduleFragment) calendar.getChildFragmentManager().findFragmentByTag("ScheduleFragment");
        classes = (RecyclerView) schedule.getView().findViewById(R.id.rvScheduleList);
        // The calendar is ready once the list holds exactly today's one class.
        waitFor(() -> classes.getAdapter().getItemCount() == 1 && TODAY.equals(text(row(classes, 0), R.id.title)));
    }

    /** Taps the day, days from today, as the month view does, and waits for its first class (null: its empty view). */
    private void tapDay(int fromToday, String firstClass) throws Exception {
        // Calendar.add rolls over months and years, so -1 on the first of a month gives the last
        // day of the month before; the month is passed as Calendar's 0-based value.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        schedule.onDateClicked(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Checking the first title as well as the count avoids accepting the previous day's rows
        // still in the adapter.
        waitFor(() -> firstClass == null ? schedule.getView().findViewById(R.id.rlNoTask).getVisibility() == View.VISIBLE
                : classes.getAdapter().getItemCount() > 0 && firstClass.equals(text(row(classes, 0), R.id.title)));
    }

    @Test
    public void calendarMarksTheMonthsClassDaysListsTodayAndPlaysAStartedClass() throws Exception {
        openCalendar();
        Calendar today = Calendar.getInstance();
        String[] months = schedule.getResources().getStringArray(R.array.calendar_month);
        // The title is the year, then 年, then the month name, with the name array indexed by
        // Calendar's 0-based month.
        assertEquals(today.get(Calendar.YEAR) + "年" + months[today.get(Calendar.MONTH)],
                ((TextView) schedule.getView().findViewById(R.id.tvTitleMonth)).getText().toString());
        MonthCalendarView month = (MonthCalendarView) schedule.getView().findViewById(R.id.mcvCalendar);
        waitFor(() -> month.hasTaskHint(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)));

        tapDay(-1, YESTERDAY);
        // ivMainMenu goes back to today, so today's class replaces yesterday's in the list.
        schedule.getView().findViewById(R.id.ivMainMenu).performClick();
        waitFor(() -> TODAY.equals(text(row(classes, 0), R.id.title)));
        View lesson = row(classes, 0);
        // Today's class shows (未学); tapping it plays lesson 4's live stream.
        assertEquals("(未学)", text(lesson, R.id.style));
        assertEquals("执业药师全科精讲班", text(lesson, R.id.fname));
        lesson.performClick();
        assertEquals(TODAY + "\n" + server.url() + "files/live/101-4.flv", played());
    }

    @Test
    public void pastClassIsExpiredWithoutReplayAndADayWithoutClassesShowsTheEmptyView() throws Exception {
        openCalendar();
        tapDay(-1, YESTERDAY);
        View lesson = row(classes, 0);
        // Yesterday's class is expired and, with no replay, a tap only shows a toast.
        assertEquals("(已过期)", text(lesson, R.id.style));
        lesson.performClick();
        assertEquals("暂无回放", ShadowToast.getTextOfLatestToast());
        assertFalse(schedule.getView().findViewById(R.id.rlNoTask).getVisibility() == View.VISIBLE);

        // Four days ahead has no classes, so the empty view shows and the list is emptied.
        tapDay(4, null);
        assertTrue(schedule.getView().findViewById(R.id.rlNoTask).getVisibility() == View.VISIBLE);
        assertEquals(0, classes.getAdapter().getItemCount());
    }

    @Test
    public void fullDayAfterAShortOneLoadsItsNextPageOnScrolling() throws Exception {
        openCalendar();
        // Eight days ahead, the first page holds 7 classes; scrolling fetches an eighth, 第10课.
        tapDay(8, "第3课 药品生产管理");
        assertEquals(7, classes.getAdapter().getItemCount());
        scrollToEnd(classes);
        waitFor(() -> classes.getAdapter().getItemCount() > 7);
        assertEquals(8, classes.getAdapter().getItemCount());
        assertEquals("第10课 医疗器械与化妆品管理", text(row(classes, 7), R.id.title));
    }
}
