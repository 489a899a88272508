/*
 * Pages through the video list for the VideoInfo's fid, seven items per request, into a
 * RecyclerView. refreshData resets currentPage to 1 and loadMoreData keeps it, and both go through
 * loadVideoList. Its listener drops responses that arrive after the fragment is invalid and
 * ignores any result code other than 200. It clears the adapter on page 1 and hands the results to
 * onDataLoaded. fillData appends the items and switches between the list and the empty view.
 */
package com.dorrevio.itembank.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.Response;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.adapter.ClassListAdapter;
import com.dorrevio.itembank.model.VideoInfo;
import com.dorrevio.itembank.model.VideoListResponse;

import java.util.List;

public class ClassListFragment extends BaseRecyclerFragment {
    private RecyclerView recyclerView;
    private VideoInfo videoInfo;
    private ClassListAdapter adapter;

    @Override
    public void hideToolbar() {
        super.hideToolbar();
        // Hiding the toolbar here also turns on load-more paging. initView relies on this by
        // calling hideToolbar.
        enableLoadMore();
    }

    @Override
    protected void refreshData() {
        this.currentPage = 1;
        loadVideoList();
    }

    @Override
    protected void loadMoreData() {
        loadVideoList();
    }

    private void loadVideoList() {
        Response.Listener<VideoListResponse> listener = new Response.Listener<VideoListResponse>() {
            @Override
            public void onResponse(VideoListResponse response) {
                // A response that arrives after the fragment has become invalid is dropped before
                // it can touch the adapter.
                if (isInvalid()) {
                    return;
                }
                // Any code other than 200 leaves the list as it is.
                if (response.getResultCode() == 200) {
                    if (currentPage == 1) {
                        adapter.clearItems();
                    }
                    onDataLoaded(response.getResult());
                }
            }
        };
        // "7" is the page size sent with each request. Failures go to the shared
        // loadErrorListener.
        AppInstance.getInstance().getApi().getVideoList(videoInfo.getFid(), String.valueOf(currentPage), "7", listener, loadErrorListener);
    }

    public static ClassListFragment newInstance(VideoInfo videoInfo){
        Bundle bundle=new Bundle();
        bundle.putSerializable("videoInfo",videoInfo);
        ClassListFragment classListFragment=new ClassListFragment();
        classListFragment.setArguments(bundle);
        return classListFragment;
    }

    @Override
    protected void loadData() {
        // Replaces the adapter made in initView with a new, empty one before fetching, so nothing
        // from an earlier load stays visible.
        adapter = new ClassListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        loadVideoList();
    }


    @Override
    protected String getToolbarTitle() {
        return "";
    }

    @Override
    protected void initView(LayoutInflater inflater, View rootView) {
        videoInfo = (VideoInfo) getArguments().getSerializable("videoInfo");
        recyclerView = (RecyclerView) rootView.findViewById(com.dorrevio.itembank.R.id.listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ClassListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        hideToolbar();
    }

    @Override
    protected void fillData(List data) {
        // New items are appended at the end. The empty view is shown only when the total count,
        // after the append, is still zero.
        adapter.insertItems(data, adapter.getItemCount());
        if (adapter.getItemCount() > 0) {
            hideEmptyView();
        } else {
            showEmptyView();
        }
    }
}
