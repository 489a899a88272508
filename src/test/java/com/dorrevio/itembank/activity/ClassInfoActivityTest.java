/*
 * Drives ClassInfoActivity with a course fetched from the stub server. It checks the header texts,
 * the URL the details WebView loads, the CALL_PHONE request from a tel: link, the schedule list on
 * the second tab, the call intent from the contact button and what enrolling while logged out
 * does.
 */
package com.dorrevio.itembank.activity;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.fragment.ClassListFragment;
import com.dorrevio.itembank.fragment.LoginFragment;
import com.dorrevio.itembank.fragment.VideoTestBase;
import com.dorrevio.itembank.model.VideoClassInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A course's detail screen: header, details / schedule / notice tabs, contact and enroll. */
public class ClassInfoActivityTest extends VideoTestBase {

    @Test
    public void courseDetailShowsHeaderTabsDialsAndSendsALoggedOutEnrollToLogin() throws Exception {
        // The course comes through the real API from the stub server and is passed in the intent
        // under the "videoInfo" extra the activity reads.
        VideoClassInfo course = answer(l -> AppInstance.getInstance().getApi().getVideoClassInfo("101", l, null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassInfoActivity.class)
                .putExtra("videoInfo", course.getResult());
        ClassInfoActivity screen = Robolectric.buildActivity(ClassInfoActivity.class, intent).setup().get();
        View header = screen.getWindow().getDecorView();
        assertEquals("执业药师全科精讲班", text(header, R.id.title));
        assertEquals("2024-03-01至2024-06-30", text(header, R.id.date));
        assertEquals("36人报名 8课时", text(header, R.id.description));
        assertEquals("199元", text(header, R.id.price));

        List<Fragment> tabs = screen.getSupportFragmentManager().getFragments();
        // The details and schedule fragments are taken to be the last two the fragment manager
        // holds, in that order.
        WebView details = (WebView) tabs.get(tabs.size() - 2).getView().findViewById(R.id.defwebview);
        assertEquals(server.url() + "ky/class_page.php?a=list&fid=101", shadowOf(details).getLastLoadedUrl());
        // With CALL_PHONE not yet granted, a tel: link from the page makes the screen request that
        // permission.
        shadowOf(details).getWebViewClient().shouldOverrideUrlLoading(details, "tel:0000000000");
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
        Fragment second = tabs.get(tabs.size() - 1);
        assertTrue(second instanceof ClassListFragment);
        RecyclerView schedule = (RecyclerView) second.getView().findViewById(R.id.listView);
        // The schedule loads from the server after the tab is shown, so the test waits until all 7
        // lessons are in the adapter.
        waitFor(() -> schedule.getAdapter().getItemCount() == 7);
        View lesson = row(schedule, 0);
        assertEquals("第1课 药学专业知识导论", text(lesson, R.id.item_class_list_title));
        assertEquals("讲师:王老师", text(lesson, R.id.item_class_list_author));

        // Granted now, so the contact button starts the call intent itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.findViewById(R.id.classinfo_contact).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0000000000", call.getDataString());

        // With no stored login, enrolling opens LoginFragment through CreateFragmentActivity and
        // finishes the detail screen.
        screen.findViewById(R.id.enroll).performClick();
        assertEquals(LoginFragment.class, shadowOf(screen).getNextStartedActivity()
                .getSerializableExtra(CreateFragmentActivity.EXTRA_FRAGMENT_CLASS));
        assertTrue(screen.isFinishing());
    }
}
