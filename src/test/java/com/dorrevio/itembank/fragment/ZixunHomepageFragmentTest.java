/*
 * Checks the news homepage reached through openNewsPage of NewsTest: the tab strip, paging and
 * refresh of a category list, read marking, row types and the empty view. Rows come from the stub
 * server, so the counts (14 on a first page, 20 after loading more) and titles are the ones it
 * serves. addNews must be called before a page is opened for its rows to be listed.
 */
package com.dorrevio.itembank.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.ZiXunBackFragmentActivity;
import com.dorrevio.itembank.model.ZixunClassResult;
import com.dorrevio.itembank.widget.MyTabLayout;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class ZixunHomepageFragmentTest extends NewsTest {

    @Test
    public void newsTabShowsRecommendThenOneTabPerCategory() throws Exception {
        openNewsPage(0);
        MyTabLayout tabs = main.findViewById(R.id.tab);
        assertEquals(4, tabs.getTabCount());
        String[] names = {"推荐", "政策法规", "考试动态", "备考指导"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText().toString());
        }
    }

    @Test
    public void categoryPageRefreshesLoadsMoreAndMarksReadRows() throws Exception {
        final ListView list = openNewsPage(2);
        assertEquals(14, rows(list));
        assertEquals("2024年执业药师考试报名时间公布", rowTitle(list, 0).getText().toString());
        scrollToEnd(list);
        waitFor(() -> rows(list) == 20);
        // The refresh listener is private to SwipeRefreshLayout, so it is read from mListener by
        // reflection and called directly, as a pull would; setRefreshing(true) first sets the
        // state the load is expected to clear.
        SwipeRefreshLayout refresh = ((View) list.getParent()).findViewById(R.id.swipe_container);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        waitFor(() -> !refresh.isRefreshing());
        // Refresh reloads the first page, so the 20 rows fall back to 14.
        assertEquals(14, rows(list));

        // tapRow returns the started intent; the article screen gets the row's news item under
        // "webdata".
        Intent article = tapRow(main, list, 0);
        assertEquals(ZiXunBackFragmentActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("1", ((ZixunClassResult.ZixunList) article.getSerializableExtra("webdata")).getAid());
        // The tapped title turns btn_white_pressed to mark it read, while row 1 stays black.
        assertEquals(main.getResources().getColor(R.color.btn_white_pressed), rowTitle(list, 0).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.black), rowTitle(list, 1).getCurrentTextColor());
    }

    @Test
    public void rowsOfEveryTypeAreDrawnAndASpecialRowIgnoresTaps() throws Exception {
        server.addNews("13", "专题", "200");
        server.addNews("13", "新栏目", "7");
        ListView list = openNewsPage(3);
        assertEquals(2, rows(list));
        // The test does not rely on the order of the two added rows, so the 专题 row's position is
        // looked up first.
        int special = rowTitle(list, 0).getText().toString().equals("专题") ? 0 : 1;
        assertEquals("新栏目", rowTitle(list, 1 - special).getText().toString());
        // Tapping the 专题 row starts no activity, so tapRow gives null, while the other row opens.
        assertNull(tapRow(main, list, special));
        assertNotNull(tapRow(main, list, 1 - special));
    }

    @Test
    public void theNewsPagesComeBackWhenTheTabIsShownAgain() throws Exception {
        openNewsPage(0);
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Leaving the news tab and coming back must rebuild listView2 and refill it with 14 rows.
        tabs.setCurrentTab(0);
        tabs.setCurrentTab(2);
        waitFor(() -> main.findViewById(R.id.listView2) != null && rows((ListView) main.findViewById(R.id.listView2)) == 14);
    }

    @Test
    public void anEmptyCategoryShowsTheEmptyView() throws Exception {
        ListView list = openNewsPage(3);
        assertEquals(0, rows(list));
        // The empty view rlNoTask sits two levels above the list.
        assertEquals(View.VISIBLE, ((View) list.getParent().getParent()).findViewById(R.id.rlNoTask).getVisibility());
    }

    private static TextView rowTitle(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.title);
    }
}
