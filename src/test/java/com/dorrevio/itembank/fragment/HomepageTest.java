/*
 * Robolectric tests of the home tab, run against the stub server. They cover the category tabs and
 * chapter rows, loading more chapters when scrolling stops, the banner, the category grid and its
 * overflow cell, and a category's chapter list loaded page by page. The last test checks that a
 * failed load's message is dropped when its page is already gone. Tests find the home list with
 * homeList and a tab key, read its rows through chapters, and use grid to reach the GridView
 * nested inside that list.
 */
package com.dorrevio.itembank.fragment;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.activity.MainActivity;
import com.dorrevio.itembank.adapter.DirectoryListAdapter;
import com.dorrevio.itembank.model.DirectorySecond;
import com.dorrevio.itembank.model.DirectoryThird;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomepageTest extends TikuTest {

    /**
     * Returns the adapter of the category grid nested inside the given home list.
     */
    private static ListAdapter grid(ListView list) {
        return ((GridView) list.findViewById(R.id.gridView)).getAdapter();
    }

    @Test
    public void homeTabShowsCategoriesChaptersMoreOnScrollingAndOpensABanner() throws Exception {
        startMain(0);
        ListView list = homeList("1");
        TabLayout tabs = main.findViewById(R.id.tab);
        assertEquals(3, tabs.getTabCount());
        assertEquals("执业药师", tabs.getTabAt(0).getText());
        // The first load shows 7 chapters; a second page of 7 arrives once scrolling idles,
        // bringing the total to 14.
        assertEquals(7, chapters(list).getThirdItems().size());

        // Calls the list's scroll listener directly with the idle state, which triggers the next
        // page load.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> chapters(list).getThirdItems().size() == 14);
        assertEquals("第8章 药物动力学", chapters(list).getThirdItems().get(7).getName());
        View banner = list.findViewById(R.id.iv_banner);
        // Walks up from the banner image to the first view that has a click listener, because the
        // listener may sit on an ancestor.
        while (!banner.hasOnClickListeners()) {
            banner = (View) banner.getParent();
        }
        banner.performClick();
        assertTrue(started(main, ZiXunInforFragment.class).getStringExtra("webdata").contains("news/view.php?aid="));
    }

    @Test
    public void aChapterWithoutIconDropsThePictureOfTheRowItReuses() throws Exception {
        startMain(0);
        ListView list = homeList("1");
        DirectoryListAdapter rows = chapters(list);
        // Builds row 1 fresh so its picture is set, then reuses that view for a
        // default-constructed DirectoryThird; the reused row must clear the image instead of
        // keeping the old one.
        View row = rows.getView(1, null, list);
        ImageView picture = row.findViewById(R.id.img);
        assertNotNull(picture.getDrawable());
        rows.addThirdItems(Collections.singletonList(new DirectoryThird()));
        rows.getView(rows.getCount() - 1, row, list);
        assertNull(picture.getDrawable());
    }

    @Test
    public void gridShowsSevenAndAllPastEightCategoriesElseAll() throws Exception {
        startMain(0);
        ListAdapter cells = grid(homeList("1"));
        // With ten categories the grid shows the first seven plus a "查看全部" cell: 8 cells, where
        // index 6 is the seventh category and index 7 is the overflow cell.
        assertEquals(8, cells.getCount());
        assertEquals("中药学综合知识与技能", ((DirectorySecond) cells.getItem(6)).getName());
        assertEquals("查看全部", ((DirectorySecond) cells.getItem(7)).getName());

        // Tab "2" has four categories, few enough that all four appear with no overflow cell.
        ListAdapter nurse = grid(homeList("2"));
        assertEquals(4, nurse.getCount());
        assertEquals("护理实践能力", ((DirectorySecond) nurse.getItem(3)).getName());
    }

    @Test
    public void allCategoriesThenACategoryListsItsChaptersPageByPage() throws Exception {
        startMain(0);
        ListView list = homeList("1");
        // Cell 7 is the overflow cell; clicking it opens MoreItemFragment with all ten categories.
        grid(list).getView(7, null, list).performClick();
        MoreItemFragment more = open(main, MoreItemFragment.class);
        GridView all = more.getView().findViewById(R.id.gridView);
        assertEquals(10, all.getAdapter().getCount());

        all.getAdapter().getView(0, null, all).performClick();
        HomepagePagerListFragment category = open(more.getActivity(), HomepagePagerListFragment.class);
        assertEquals("药学专业知识（一）", category.getTitleText());
        PullToRefreshListView pull = category.getView().findViewById(R.id.refreshListView);
        ListView rows = pull.getRefreshableView();
        waitFor(() -> chapters(rows).getThirdItems().size() == 15);
        // A negative drag loads the next page, growing the list from 15 to 16 chapters; the
        // positive drag below refreshes it back to 15.
        drag(pull, -1500);
        waitFor(() -> chapters(rows).getThirdItems().size() == 16);
        assertEquals("第16章 综合练习", chapters(rows).getThirdItems().get(15).getName());
        drag(pull, 1500);
        waitFor(() -> chapters(rows).getThirdItems().size() == 15);
    }

    @Test
    public void aFailedLoadWhosePageIsLeftBeforeItsMessageIsHandledIsDropped() throws Exception {
        // Builds MainActivity with a controller instead of startMain so the test can later drive
        // it through destroy.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        main = home.get();
        ListView list = homeList("1");
        grid(list).getView(0, null, list).performClick();
        // Starts the category page from the intent MainActivity fired, again under a controller so
        // that it can be destroyed.
        ActivityController<CreateFragmentActivity> page = Robolectric.buildActivity(CreateFragmentActivity.class,
                started(main, HomepagePagerListFragment.class)).setup();
        HomepagePagerListFragment category = find(page.get().getSupportFragmentManager(), HomepagePagerListFragment.class, null);
        PullToRefreshListView pull = category.getView().findViewById(R.id.refreshListView);
        waitFor(() -> chapters(pull.getRefreshableView()).getThirdItems().size() > 0);
        // With the server stopped the refresh fails; the test waits until message 2 is on the
        // page's handler and then destroys the page before the looper handles it.
        server.stop();
        drag(pull, 1500);
        waitForMessage(category.handler, 2);
        page.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
        // Lays out the home list again and fires its scroll-idle load while the server is still
        // down, waits for message 3 on the home fragment's loadHandler, and destroys the activity
        // before that message runs.
        layout(list);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForMessage(find(main.getSupportFragmentManager(), HomepagePagerFragment.class, "1").loadHandler, 3);
        home.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
        // Restarts the stub server so code that uses the server field afterwards finds it running.
        server = StubServer.start(0);
    }
}
