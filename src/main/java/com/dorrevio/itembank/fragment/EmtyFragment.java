/*
 * Fragment with a fixed layout and the title "学习资料"; every setup hook is empty, so it shows only
 * its static layout.
 */
package com.dorrevio.itembank.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.dorrevio.itembank.R;

public class EmtyFragment extends BaseFragment{

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_emty;
    }

    @Override
    protected String getTitle() {
        return "学习资料";
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {

    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

}
