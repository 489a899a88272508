/*
 * Shows a grid of categories handed over by the caller. initViews attaches a DirectoryAdapter to
 * the GridView, and initData adds the list stored in the arguments under MORE_DATA_KEY.
 */
package com.dorrevio.itembank.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.adapter.DirectoryAdapter;

import java.util.List;

public class MoreItemFragment extends BaseFragment {
    /**
     * Key under which the caller must put the serializable category list in the arguments.
     */
    public static final String MORE_DATA_KEY = "MOREDATA";

    private GridView gridView;
    private DirectoryAdapter categoryAdapter;
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_moreitem;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.all_category);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        categoryAdapter = new DirectoryAdapter(getActivity());
        gridView.setAdapter(categoryAdapter);
    }

    @Override
    protected void initData() {
        // Raw cast; the arguments bundle must exist and hold a List under this key.
        categoryAdapter.addDirectories((List) getArguments().getSerializable(MORE_DATA_KEY));
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initExtras() {

    }
}
