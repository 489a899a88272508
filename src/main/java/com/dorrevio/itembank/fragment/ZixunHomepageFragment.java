/*
 * Shows the news home screen as scrollable tabs, one page per category. initViews styles the tab
 * strip, and initData requests the category list. On a 200 reply, the listener rebuilds sorts and
 * pages together, putting a fixed recommend entry (fid "1") first, then binds both lists to the
 * pager through one adapter and links the tabs to it. Index i of pages is built from index i of
 * sorts, and refreshCurrentTab relies on that to map the selected tab to its page. Hidden-state
 * changes on this fragment are passed on to every page.
 */
package com.dorrevio.itembank.fragment;

import android.content.Intent;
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
import com.dorrevio.itembank.model.ZixunHomepageResult;
import com.dorrevio.itembank.widget.MyTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯首页，按栏目分标签显示
 */
public class ZixunHomepageFragment extends BaseFragment {
    private MyTabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Tab categories, kept in step with pages: both are cleared and refilled in the same response
     * handler, so their indexes line up.
     */
    private List<ZixunHomepageResult.Sort> sorts = new ArrayList<>();
    private List<Fragment> pages = new ArrayList<Fragment>();

    private TabPagerAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_zixun_homepage;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        tabLayout = view.findViewById(R.id.tab);
        viewPager = view.findViewById(R.id.viewpager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.title));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.title));
    }

    @Override
    protected void initData() {
        Response.Listener<ZixunHomepageResult> homepageListener = new Response.Listener<ZixunHomepageResult>() {
            @Override
            public void onResponse(ZixunHomepageResult result) {
                // The reply can arrive after the fragment is gone, and touching views or resources
                // then would fail, so it returns early.
                if (isFragmentUnavailable())
                    return;

                if (result.getResultCode() == 200) {
                    sorts.clear();
                    pages.clear();
                    // Sort is an inner class, so an outer ZixunHomepageResult is created only to
                    // build it. This recommend entry is always tab 0, and its fid "1" makes its
                    // page register the refresh receiver in ZixunPagerFragment.
                    ZixunHomepageResult.Sort sort = new ZixunHomepageResult().new Sort();
                    sort.setName(getString(R.string.recommend));
                    sort.setFid("1");
                    sorts.add(sort);

                    // A null or empty category list still leaves the single recommend tab, so a
                    // 200 reply never produces an empty pager.
                    if (result.getResult() != null && result.getResult().size() != 0){
                        sorts.addAll(result.getResult());
                    }
                    for (int i = 0; i < sorts.size(); i++) {
                        pages.add(ZixunPagerFragment.newInstance(sorts.get(i).getFid()));
                    }
                    // A fresh adapter is built on each 200 reply so the pager matches the rebuilt
                    // lists; setupWithViewPager then creates the tabs from the adapter's pages.
                    pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), pages, sorts);
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                }
            }
        };

        AppInstance.getInstance().getApi().getNewsHomepage(homepageListener, errorListener);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected String getTitle() {
        return getString(R.string.zixun);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableToolbarPadding();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Forwards the hidden flag to each page so the pages can react when this fragment is shown
        // or hidden.
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).onHiddenChanged(hidden);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void refreshCurrentTab(){
        // tabLayout is null until initViews runs, and with no tabs (before any 200 reply) pages is
        // empty, so the lookup below is skipped in both cases.
        if (tabLayout == null)
            return;

        if (tabLayout.getTabCount() <= 0){
            return;
        }else {
            // The selected tab position indexes pages directly; initData fills pages only with
            // ZixunPagerFragment instances, so the cast holds.
            ZixunPagerFragment fragment = (ZixunPagerFragment) pages.get(tabLayout.getSelectedTabPosition());
            fragment.scrollToTopAndRefresh();
        }
    }
}
