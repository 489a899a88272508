/*
 * Builds the question bank home screen as scrollable tabs, one tab for each first-level directory
 * fetched from the server. The response fills the directory list and the page list together, wraps
 * them in a TabPagerAdapter on the child fragment manager, and binds that adapter to both the
 * ViewPager and the tab strip. The two lists and the adapter are fields that outlive the view, so
 * a rebuilt view reuses them instead of fetching again. Changes in hidden state are forwarded to
 * each page.
 */
package com.dorrevio.itembank.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.Response;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.adapter.TabPagerAdapter;
import com.dorrevio.itembank.model.DirectoryFirst;
import com.dorrevio.itembank.model.DirectoryFirstResponse;
import com.dorrevio.itembank.widget.MyTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 题库首页，按一级目录分标签显示
 */
public class HomepageMainFragment extends BaseFragment {
    /**
     * Tabs and pages are kept in the same order, so tab position i always maps to pages.get(i) and
     * directories.get(i).
     */
    private MyTabLayout tabLayout;
    private ViewPager viewPager;

    private List<DirectoryFirst> directories = new ArrayList<>();
    private List<Fragment> pages = new ArrayList<Fragment>();

    private TabPagerAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_homepage_main;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        tabLayout = view.findViewById(R.id.tab);
        viewPager = view.findViewById(R.id.viewpager);
        // Scrollable mode lets any number of directories fit, with each tab keeping its own width
        // instead of being squeezed onto the screen.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Unselected tabs get black text; the selected tab and its indicator both use the title
        // color.
        tabLayout.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.title));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.title));
    }

    @Override
    protected void initData() {
        // The tab host detaches and re-attaches this fragment, which rebuilds the view. The pages
        // already live in the child fragment manager then, so they are only bound again.
        if (pages.size() > 0) {
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            return;
        }
        Response.Listener<DirectoryFirstResponse> listener = new Response.Listener<DirectoryFirstResponse>() {
            @Override
            public void onResponse(DirectoryFirstResponse response) {
                // The reply can arrive after the fragment has lost its activity; without this
                // check getChildFragmentManager() and the views would be used on a dead fragment.
                if (isFragmentUnavailable())
                    return;

                // A non-200 code or a null result leaves both lists empty on the first load, so
                // the next initData sends the request again.
                if (response.getResultCode() == 200 && response.getResult() != null) {
                    // Both lists are cleared before refilling, so they stay the same length and
                    // index i of pages always belongs to index i of directories.
                    directories.clear();
                    pages.clear();
                    directories.addAll(response.getResult());
                    for (int i = 0; i < directories.size(); i++) {
                        // Each page is created from its directory's first_id turned into a string,
                        // added in the same loop so positions match.
                        pages.add(HomepagePagerFragment.newInstance(String.valueOf(directories.get(i).getFirst_id())));
                    }
                    // The child fragment manager makes the pages belong to this fragment, which is
                    // why the adapter can be bound again after the view is rebuilt.
                    pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), pages, directories, true);
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                }
            }
        };

        // Reached only when no pages exist yet; network failures go to the errorListener from the
        // base class.
        AppInstance.getInstance().getApi().getDirectoryFirst(listener, errorListener);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected String getTitle() {
        return getString(R.string.homepage_one);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableToolbarPadding();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Passes the hidden state on to every page, which stops or restarts its banner.
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).onHiddenChanged(hidden);
        }
    }
}
