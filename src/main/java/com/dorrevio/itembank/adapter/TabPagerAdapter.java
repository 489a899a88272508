/*
 * Supplies fragment pages to a tabbed pager and takes tab titles from one of three sources, chosen
 * by constructor: a string array, a list of Sort entries or a list of DirectoryFirst entries. The
 * page count always comes from the fragment list.
 */
package com.dorrevio.itembank.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dorrevio.itembank.model.DirectoryFirst;
import com.dorrevio.itembank.model.ZixunHomepageResult;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private List<Fragment> fragments;
    private List<ZixunHomepageResult.Sort> sorts = new ArrayList<>();
    private List<DirectoryFirst> directories = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    /**
     * The Sort list is copied, while the fragment list is kept by reference.
     */
    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<ZixunHomepageResult.Sort> sorts) {
        super(fm);
        this.fragments = fragments;
        this.sorts.addAll(sorts);
    }

    /**
     * The trailing boolean gives this constructor a signature distinct from the Sort one, since
     * both list parameters erase to List.
     */
    public TabPagerAdapter (
            FragmentManager childFragmentManager, List<Fragment> fragments, List<DirectoryFirst>
            directorys, boolean b) {
        super(childFragmentManager);
        this.fragments = fragments;

        this.directories.addAll(directorys);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // The titles array takes precedence, then sorts, then directories; the chosen source needs
        // an entry for every fragment position.
        if (titles != null) {
            return titles[position];
        } else if (sorts.size() > 0) {
            return sorts.get(position).getName();
        } else {
            return directories.get(position).getName();
        }

    }

}
