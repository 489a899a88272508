package com.dorrevio.itembank.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.dorrevio.itembank.AppTest;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.ZiXunBackFragmentActivity;

import org.robolectric.Robolectric;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The news screens as the user reaches them: the main screen's news tab and its category pages. */
public abstract class NewsTest extends AppTest {

    /** Opens the news tab and the category page at index (0 = recommend), and waits for its first load. */
    protected ListView openNewsPage(int index) throws Exception {
        startMain(2);
        waitFor(() -> main.findViewById(R.id.viewpager) != null
                && ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter() != null);
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(index);
        final Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        waitFor(() -> page.getView() != null
                && !((SwipeRefreshLayout) page.getView().findViewById(R.id.swipe_container)).isRefreshing());
        return page.getView().findViewById(R.id.listView2);
    }

    /** Taps the row on the host's screen and returns the activity the tap started, or null. */
    protected Intent tapRow(Activity host, ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivity();
    }

    /** Opens the first article of the 考试动态 page the way a tap on its row does. */
    protected ZiXunBackFragmentActivity openArticle() throws Exception {
        ListView list = openNewsPage(2);
        Intent intent = tapRow(main, list, 0);
        return Robolectric.buildActivity(ZiXunBackFragmentActivity.class, intent).setup().get();
    }
}
