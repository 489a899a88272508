/*
 * Checks the news search fragment hosted in CreateFragmentActivity. A query typed into the
 * SearchView, or passed as ARG_NAME, lists matches seven at a time and more on scrolling, and a
 * tap opens the article. A query with no match shows the empty view. Logged out, the screen starts
 * the login screen and finishes, so every other test logs in first.
 */
package com.dorrevio.itembank.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.activity.ZiXunBackFragmentActivity;
import com.dorrevio.itembank.model.ZixunClassResult;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ZixunSearchFragmentTest extends NewsTest {

    /**
     * A plain Activity launches the search, so the next started intent is the search's own; a null
     * keyword leaves ARG_NAME out, which is the typed-query case.
     */
    private CreateFragmentActivity openSearch(String keyword) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        if (keyword != null) {
            args.putString(ZixunSearchFragment.ARG_NAME, keyword);
        }
        CreateFragmentActivity.startFragment(from, ZixunSearchFragment.class, args);
        return Robolectric.buildActivity(CreateFragmentActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void searchListsMatchesPageByPageAndOpensAnArticle() throws Exception {
        login(USER, PASSWORD);
        CreateFragmentActivity search = openSearch(null);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("考试", true);
        final ListView list = search.findViewById(R.id.listView);
        waitFor(() -> rows(list) == 7);
        scrollToEnd(list);
        waitFor(() -> rows(list) == 8);

        // Without a keyword argument, a tap starts ZiXunBackFragmentActivity with the news item
        // under "webdata".
        Intent article = tapRow(search, list, 0);
        assertEquals(ZiXunBackFragmentActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("1", ((ZixunClassResult.ZixunList) article.getSerializableExtra("webdata")).getAid());
    }

    @Test
    public void keywordSearchPagesTooAndPushesTheArticleInPlace() throws Exception {
        login(USER, PASSWORD);
        final CreateFragmentActivity search = openSearch("考试");
        final ListView list = search.findViewById(R.id.listView);
        waitFor(() -> rows(list) == 7);
        scrollToEnd(list);
        waitFor(() -> rows(list) == 8);

        // With a keyword argument, the tap instead pushes NewZixunFragment into the same activity
        // under tag "fragment_1" and onto the back stack; back pops it, leaving no entries.
        tapRow(search, list, 0);
        NewZixunFragment article = (NewZixunFragment) search.getSupportFragmentManager().findFragmentByTag("fragment_1");
        WebView page = article.getView().findViewById(R.id.webviews);
        assertEquals(server.url() + "news/view.php?aid=1", shadowOf(page).getLastLoadedUrl());
        search.onBackPressed();
        waitFor(() -> search.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    @Test
    public void noMatchShowsTheNoResultView() throws Exception {
        login(USER, PASSWORD);
        final CreateFragmentActivity search = openSearch(null);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("没有这条", true);
        // Only the no-result view's visibility tells that the search ended, so the test waits on
        // it before counting rows.
        waitFor(() -> search.findViewById(R.id.rlNoTask).getVisibility() == View.VISIBLE);
        assertEquals(0, rows((ListView) search.findViewById(R.id.listView)));
    }

    @Test
    public void searchingLoggedOutOpensLoginAndClosesTheSearch() throws Exception {
        CreateFragmentActivity search = openSearch("考试");
        // Opening the search while logged out at once starts CreateFragmentActivity with
        // LoginFragment and finishes the search.
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(LoginFragment.class, next.getSerializableExtra(CreateFragmentActivity.EXTRA_FRAGMENT_CLASS));
        assertTrue(search.isFinishing());
    }
}
