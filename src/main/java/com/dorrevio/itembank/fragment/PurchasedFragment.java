/*
 * Hosts three tabs, "题库", "错题" and "记忆", over a ViewPager whose pages are one
 * HomepagePagerListFragment and two separate WrongListFragment instances. initViews hides the
 * bottom toolbar, empties the TabLayout and ViewPager, and attaches a TabPagerAdapter. It then
 * links the tabs to the pager and calls setupTabs. setupTabs gives every tab a custom view and
 * restyles tabs as they gain or lose selection: the selected one gets size-23 bold text in
 * colorTextG5 with a visible underline, the others size-16 plain text in colorTextG1.
 */
package com.dorrevio.itembank.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.adapter.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PurchasedFragment extends BaseNewFragment {
    private TabPagerAdapter pagerAdapter;  //选项卡Adapter
    private String[] tabTitles = {"题库","错题","记忆"};

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private TabViewHolder selectedTab;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_purchased;
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        setToolbarVisibility(ToolbarType.BOTTOM, View.GONE);

        tabLayout = view.findViewById(R.id.tablayout);
        viewPager = view.findViewById(R.id.pager1);

        // Tabs, pages and old tab listeners are cleared first, so running initViews again starts
        // from empty widgets instead of adding to them.
        tabLayout.removeAllTabs();
        viewPager.removeAllViews();

        tabLayout.clearOnTabSelectedListeners();

        List<Fragment> fragmentList = new ArrayList<>();
        HomepagePagerListFragment bankFragment = new HomepagePagerListFragment();
        WrongListFragment wrongFragment = new WrongListFragment();
        // The 错题 and 记忆 pages are separate WrongListFragment instances, both created here the same
        // way and with no arguments.
        WrongListFragment memoryFragment = new WrongListFragment();

        fragmentList.add(bankFragment);
        fragmentList.add(wrongFragment);
        fragmentList.add(memoryFragment);

        // getChildFragmentManager makes the page fragments children of this fragment rather than
        // of the activity.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragmentList, tabTitles);
        viewPager.setAdapter(pagerAdapter);

        // setupWithViewPager creates one tab per adapter page, and setupTabs relies on that when
        // it looks tabs up by index.
        tabLayout.setupWithViewPager(viewPager);

        setupTabs();

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {

    }

    private class TabViewHolder {
        TextView titleView;
        View lineView;

        TabViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.item_tab_textView);
            lineView = view.findViewById(R.id.item_tab_line);
        }
    }

    private void setupTabs() {
        selectedTab = null;
        // Tabs are looked up by index over tabTitles, so the titles array and the page list must
        // have the same length, three here; getTabAt returns null for an index with no tab.
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(R.layout.item_tablayout_custom);
            selectedTab = new TabViewHolder(tab.getCustomView());
            selectedTab.titleView.setText(tabTitles[i]);
            // Tab 0 starts in the selected style to match the pager's first page; the listener
            // below restyles tabs only on later changes.
            if (i == 0) {
                selectedTab.titleView.setSelected(true);
                selectedTab.titleView.setTextSize(23);
                selectedTab.titleView.setTextColor(getResources().getColor(R.color.colorTextG5));
                selectedTab.titleView.getPaint().setFakeBoldText(true);
                selectedTab.lineView.setVisibility(View.VISIBLE);
            } else {
                selectedTab.titleView.setSelected(false);
                selectedTab.titleView.setTextSize(16);
                selectedTab.titleView.setTextColor(getResources().getColor(R.color.colorTextG1));
                selectedTab.titleView.getPaint().setFakeBoldText(false);
                selectedTab.lineView.setVisibility(View.INVISIBLE);
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A new holder is built from the tab's custom view on every event, so selectedTab
                // ends up holding whichever tab was styled last.
                selectedTab = new TabViewHolder(tab.getCustomView());

                selectedTab.titleView.setSelected(true);
                selectedTab.titleView.setTextSize(23);
                selectedTab.titleView.setTextColor(getResources().getColor(R.color.colorTextG5));
                selectedTab.titleView.getPaint().setFakeBoldText(true);
                selectedTab.lineView.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                selectedTab = new TabViewHolder(tab.getCustomView());
                selectedTab.titleView.setSelected(false);
                selectedTab.titleView.setTextSize(16);
                selectedTab.titleView.setTextColor(getResources().getColor(R.color.colorTextG1));
                selectedTab.titleView.getPaint().setFakeBoldText(false);
                selectedTab.lineView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
