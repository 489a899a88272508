/*
 * Exercises the app's video-course screens against a local stub server. Each test fetches data
 * through the app's API object or logs in, opens a fragment with a Bundle, waits until
 * asynchronous loads fill its list, then checks rows, taps, started activities, toasts or the
 * clipboard. Arguments built from API data come from answer, which blocks until the listener gets
 * a response, so screen and arguments read the same server. The paging checks expect a first page
 * of seven rows and a second page of one.
 */
package com.dorrevio.itembank.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.ClassInfoActivity;
import com.dorrevio.itembank.model.HomepageTab;
import com.dorrevio.itembank.model.VideoInfo;
import com.dorrevio.itembank.model.VideoListResponse;
import com.dorrevio.itembank.model.ZixunHomepageResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video course jobs: a category's courses, my courses, an enrolled course's tabs, watching a live class. */
public class VideoCourseTest extends VideoTestBase {

    /**
     * Waits for at least one row because the list fills from a network response after the fragment
     * is shown; reading the count earlier could see zero.
     */
    private RecyclerView listOf(Fragment tab) throws Exception {
        RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /**
     * Logs in first, since the course request is made for USER, then opens ClassListInfoFragment
     * with the first course the server lists for that user under "videoinfo".
     */
    private ClassListInfoFragment enrolledCourse() throws Exception {
        login(USER, PASSWORD);
        VideoListResponse mine = answer(l -> AppInstance.getInstance().getApi().getMyClassAll(USER, "", "1", "7", l, null));
        Bundle args = new Bundle();
        args.putSerializable("videoinfo", mine.getResult().get(0));
        return open(ClassListInfoFragment.class, args);
    }

    @Test
    public void categoryListsItsCoursesPagedAndATapOpensTheCourse() throws Exception {
        // The first sort of the homepage tabs is taken as the category, so the test follows
        // whatever category the server lists first.
        HomepageTab tabs = answer(l -> AppInstance.getInstance().getApi().getHomepageTabs(l, null));
        Bundle args = new Bundle();
        args.putSerializable(VideoListFragment.SORT_KEY, tabs.getSort().get(0));
        VideoListFragment courses = open(VideoListFragment.class, args);
        ListView list = (ListView) courses.getView().findViewById(R.id.listView);
        // Seven rows is the first page; the eighth appears only after scrollToEnd triggers the
        // next page request.
        waitFor(() -> rows(list) == 7);
        // getView with a null convertView builds a fresh, detached row, so the texts read are
        // exactly what the adapter binds for position 0.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("执业药师全科精讲班", text(first, R.id.title));
        assertEquals("199元", text(first, R.id.btn));
        assertEquals("36人报名", text(first, R.id.num));
        scrollToEnd(list);
        waitFor(() -> rows(list) == 8);

        // performClick on this detached row fires only a listener set on the row itself, not the
        // ListView's item-click listener; the started intent must carry the row's VideoInfo under
        // "videoInfo".
        first.performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ClassInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", ((VideoInfo) detail.getSerializableExtra("videoInfo")).getFid());

        // Sort is a non-static inner class, so an enclosing ZixunHomepageResult is created just to
        // build one; with fid "1" the server returns one free course.
        ZixunHomepageResult.Sort all = new ZixunHomepageResult().new Sort();
        all.setFid("1");
        all.setName("全部课程");
        args.putSerializable(VideoListFragment.SORT_KEY, all);
        ListView free = (ListView) open(VideoListFragment.class, args).getView().findViewById(R.id.listView);
        waitFor(() -> rows(free) == 1);
        assertEquals("免费", text(free.getAdapter().getView(0, null, free), R.id.btn));
    }

    @Test
    public void calendarsAllClassesListsMyCoursesAndARowOpensTheCourse() throws Exception {
        login(USER, PASSWORD);
        CalendarFragment calendar = open(CalendarFragment.class, null);
        // all_class may not exist until the calendar's view has loaded, hence the wait before
        // clicking it.
        waitFor(() -> calendar.getView().findViewById(R.id.all_class) != null);
        calendar.getView().findViewById(R.id.all_class).performClick();
        // The click adds a child fragment tagged "AllClassFragment" through a transaction that is
        // not immediate, so it is polled for.
        waitFor(() -> calendar.getChildFragmentManager().findFragmentByTag("AllClassFragment") != null);
        RecyclerView list = listOf(calendar.getChildFragmentManager().findFragmentByTag("AllClassFragment"));
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("执业药师全科精讲班", text(first, R.id.fname));
        assertEquals("8课时", text(first, R.id.domain));

        first.performClick();
        ClassListInfoFragment course = next(ClassListInfoFragment.class);
        assertEquals("执业药师全科精讲班", text(course.getView(), R.id.titles));
    }

    @Test
    public void enrolledCourseShowsLiveAndReplayLessonsAndCopiesTheServiceWechat() throws Exception {
        ClassListInfoFragment course = enrolledCourse();
        ViewPager pager = (ViewPager) course.getView().findViewById(R.id.viewpager);
        // Child fragment 0 of the course is expected to be the live-lesson tab, whose first page
        // holds seven lessons.
        RecyclerView live = listOf(course.getChildFragmentManager().getFragments().get(0));
        assertEquals(7, live.getAdapter().getItemCount());
        View lesson = row(live, 0);
        assertEquals("直播", text(lesson, R.id.type));
        assertEquals("讲师:王老师", text(lesson, R.id.name));
        scrollToEnd(live);
        waitFor(() -> live.getAdapter().getItemCount() == 8);

        // After selecting page 1, child fragment 1 holds the replay list, whose rows are typed 点播.
        pager.setCurrentItem(1);
        RecyclerView replays = listOf(course.getChildFragmentManager().getFragments().get(1));
        assertEquals(2, replays.getAdapter().getItemCount());
        assertEquals("点播", text(row(replays, 0), R.id.type));

        pager.setCurrentItem(2);
        // With page 2 selected, child fragment 1 is expected to become ServerMateFragment; the
        // wait polls until that swap has happened.
        waitFor(() -> course.getChildFragmentManager().getFragments().get(1) instanceof ServerMateFragment);
        course.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.ll_wx).performClick();
        // The wechat row opens a popup whose copy button puts the service account on the
        // clipboard.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("kaoshi_zhushou101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aFailedPageWhoseCourseIsLeftBeforeItsMessageIsHandledIsDropped() throws Exception {
        ClassListInfoFragment course = enrolledCourse();
        ClassLiveFragment lessons = (ClassLiveFragment) course.getChildFragmentManager().getFragments().get(0);
        RecyclerView live = listOf(lessons);
        // Stopping the server makes the next page request, started by the scroll below, fail.
        server.stop();
        live.scrollBy(0, 100000);
        // Once the failure has reached the fragment's messageHandler, the course is removed and
        // the looper idled, so the message is handled for a fragment that is gone and must not
        // throw.
        waitForMessage(lessons.messageHandler, 3);
        course.getFragmentManager().beginTransaction().remove(course).commitNow();
        shadowOf(getMainLooper()).idle();
        // The stopped server is replaced by a new one before the test ends.
        server = StubServer.start(0);
    }

    @Test
    public void startedLiveLessonPlaysItsStreamInThePlayer() throws Exception {
        ClassListInfoFragment course = enrolledCourse();
        RecyclerView live = listOf(course.getChildFragmentManager().getFragments().get(0));
        row(live, 0).performClick();
        // played() returns the player's first text, title and stream URL joined by a newline;
        // lesson 1 is live and started, so its FLV stream from the server is played.
        assertEquals("第1课 药学专业知识导论\n" + server.url() + "files/live/101-1.flv", played());
    }

    @Test
    public void liveLessonNotStartedOrInAnotherFormatIsNotPlayed() throws Exception {
        ClassListInfoFragment course = enrolledCourse();
        RecyclerView live = listOf(course.getChildFragmentManager().getFragments().get(0));
        // Row 4 has a stream format the app rejects and row 5 has not started; both only toast,
        // and no activity is started.
        row(live, 4).performClick();
        assertEquals("视频格式不支持", ShadowToast.getTextOfLatestToast());
        row(live, 5).performClick();
        assertEquals("直播未开始", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
    }
}
