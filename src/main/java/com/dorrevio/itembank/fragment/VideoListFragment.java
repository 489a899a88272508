/*
 * Shows a paged list for one sort passed in the arguments, loading each page from the API and
 * appending the rows to a shared list that backs a HomeGridAdapter. The base class hooks for first
 * load, pull-to-refresh and load-more all route to loadSortPage. That method picks one of two
 * endpoints by comparing the sort's name with the my_all_class string. Both response handlers
 * clear the list when currentPage is 1, so a refresh replaces the earlier rows instead of stacking
 * on them.
 */
package com.dorrevio.itembank.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.adapter.HomeGridAdapter;
import com.dorrevio.itembank.model.ClassDateList;
import com.dorrevio.itembank.model.VideoInfo;
import com.dorrevio.itembank.model.VideoListResponse;
import com.dorrevio.itembank.model.ZixunHomepageResult;

import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends BaseRefreshFragment {

    public static final String SORT_KEY = "VideoListFragment_sort";

    private ListView listView;

    private HomeGridAdapter adapter;

    /**
     * Accumulates rows across pages; the adapter is handed this same list again after each change.
     */
    private List<VideoInfo> videos = new ArrayList<>();

    private ZixunHomepageResult.Sort sort;


    private void loadClassDates() {
        Response.Listener<ClassDateList> classDateListener = new Response.Listener<ClassDateList>() {
            @Override
            public void onResponse(ClassDateList response) {
                // Every response reaches onDataLoaded here, whereas loadVideos passes on only
                // responses with code 200.
                if (currentPage == 1) {
                    videos.clear();
                    adapter.setItems(videos);
                }
                onDataLoaded(response.getResult());
            }
        };
        // Page number and page size are read from the base class fields at call time and sent as
        // strings.
        AppInstance.getInstance().getApi().getFreeClasses(sort.getFid(), String.valueOf(currentPage), String.valueOf(pageSize), classDateListener, loadErrorListener);
    }

    private void loadVideos() {
        Response.Listener<VideoListResponse> videoListener = new Response.Listener<VideoListResponse>() {
            @Override
            public void onResponse(VideoListResponse response) {
                if (response.getResultCode() == 200) {
                    if (currentPage == 1) {
                        videos.clear();
                        adapter.setItems(videos);
                    }
                    onDataLoaded(response.getResult());
                }
            }
        };
        AppInstance.getInstance().getApi().getVideoList(sort.getFid(), String.valueOf(currentPage), String.valueOf(pageSize), videoListener, loadErrorListener);

    }

    private void loadSortPage() {
        // A sort whose name matches the my_all_class resource string exactly loads free class
        // dates; any other name loads videos.
        if (sort.getName().equals(getResources().getString(R.string.my_all_class))) {
            loadClassDates();
        } else {
            loadVideos();
        }
    }

    @Override
    protected void loadMoreData() {
        loadSortPage();
    }

    @Override
    protected void initView(LayoutInflater inflater, View rootView) {
        listView = (ListView) rootView.findViewById(R.id.listView);
        // The ListView shows the base class emptyView whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        adapter = new HomeGridAdapter(getActivity());
        listView.setAdapter(adapter);
        enableLoadMore();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableToolbarPadding();
    }

    @Override
    protected String getTitle() {
        // sort is assigned only here. initView and loadSortPage both read it, so they depend on
        // getTitle having run first.
        sort = (ZixunHomepageResult.Sort) getArguments().getSerializable(SORT_KEY);
        return sort.getName();
    }

    @Override
    protected void refreshData() {
        loadSortPage();
    }

    @Override
    protected void loadData() {
        loadSortPage();
    }

    public VideoListFragment newInstance(ZixunHomepageResult.Sort sort) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(SORT_KEY, sort);
        VideoListFragment videoListFragment = new VideoListFragment();
        videoListFragment.setArguments(bundle);
        return videoListFragment;
    }

    @Override
    protected void fillData(List list) {
        videos.addAll(list);
        adapter.setItems(videos);
    }
}
