/*
 * BaseNewFragment subclass that reports layout id 0 and a null title; its view, listener and data
 * hooks do nothing.
 */
package com.dorrevio.itembank.fragment;

import android.view.LayoutInflater;
import android.view.View;

public class VideoClassHomepageFragment extends BaseNewFragment {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initData() {

    }
}
