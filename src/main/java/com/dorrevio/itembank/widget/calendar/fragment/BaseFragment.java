/*
 * Lifecycle template for the calendar screens. onCreateView caches the activity, asks the subclass
 * for its content view, then calls initViews so the subclass can look up children with findView
 * before the view is returned. onLoadData follows in onViewCreated, and onPrepare runs on every
 * onResume.
 */
package com.dorrevio.itembank.widget.calendar.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the calendar screens. onCreateView builds the content with createContentView and then
 * runs initViews; onLoadData runs once the view exists and onPrepare on every resume.
 */
public abstract class BaseFragment extends Fragment {

    protected Activity activity;
    private View contentView;

    protected abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup parent);

    protected abstract void initViews();

    protected void onLoadData() {
    }

    protected void onPrepare() {
    }

    /**
     * Looks only inside the view from createContentView, so it throws a NullPointerException if
     * called before onCreateView has stored it.
     */
    protected View findView(int id) {
        return contentView.findViewById(id);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        contentView = createContentView(inflater, container);
        initViews();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onLoadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        onPrepare();
    }
}
