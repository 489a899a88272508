package com.dorrevio.itembank.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Exercises VideoSearchFragment: a keyword with no match shows the empty panel, and a matching
 * keyword lists chapters seven at a time. Scrolling to idle loads the next page, and tapping a row
 * offers to buy that chapter.
 */
public class ChapterSearchTest extends TikuTest {

    @Test
    public void noneShowsNoResultAKeywordListsChaptersPageByPageAndARowBuys() throws Exception {
        startMain(0);
        CreateFragmentActivity.startFragment(main, VideoSearchFragment.class, null);
        VideoSearchFragment search = open(main, VideoSearchFragment.class);
        View root = search.getView();
        SearchView box = root.findViewById(R.id.searchView);
        ListView list = root.findViewById(R.id.listView);

        // Passing true submits the query as if the keyboard's search key were pressed.
        box.setQuery("没有这个词", true);
        waitFor(() -> root.findViewById(R.id.rlNoTask).getVisibility() == View.VISIBLE);

        box.setQuery("药物", true);
        waitFor(() -> chapters(list).getThirdItems().size() == 7);
        assertEquals(View.GONE, root.findViewById(R.id.rlNoTask).getVisibility());
        // The list is laid out so that its scroll listener can see the last rows as visible.
        layout(list);
        // An idle scroll state is what asks for the next page, giving 7 + 7 = 14 chapters; index
        // 13 is the last one.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> chapters(list).getThirdItems().size() == 14);
        assertEquals("第15章 药物化学基础", chapters(list).getThirdItems().get(13).getName());

        // Position 2 is the third chapter, "第3章", as the confirm message shows.
        list.performItemClick(null, 2, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("购买第3章 药物固体制剂", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // No one is logged in, so confirming the purchase opens the login screen instead of
        // buying.
        started(search.getActivity(), LoginFragment.class);
    }
}
