/*
 * Serves a fixed list of fragments as pager pages, with titles[i] as the tab title of
 * fragments.get(i).
 */
package com.dorrevio.itembank.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TitlePagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	private String[] titles;

	public TitlePagerAdapter(String[] titles, FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	/**
	 * titles needs at least as many entries as fragments, or this throws for the trailing pages.
	 */
	@Override   
    public CharSequence getPageTitle(int position) {   
        return titles[position];   
    }  

}
