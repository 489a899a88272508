/*
 * Lists the class sessions of one course for one type, "live" or "video" in the pager that creates
 * it. Sessions come from getMyClassTime, sent with the first login entry and the device id.
 * Refresh, load-more and first load all go through loadLiveList, and the listener clears the
 * adapter when currentPage is 1 before handing the results on. A tap on a live session with an
 * mvurl other than "0" goes to playVideo. playVideo accepts only .flv URLs and opens
 * ZiXunVideoActivity with that URL and the title. A tap on a replay shows a toast only when
 * videoid is "0".
 */
package com.dorrevio.itembank.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.Response;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.ZiXunVideoActivity;
import com.dorrevio.itembank.adapter.RecyclerAdapter;
import com.dorrevio.itembank.model.VideoInfo;
import com.dorrevio.itembank.model.VideoListResponse;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassLiveFragment extends BaseRecyclerFragment {
    public static final String TAG = "ClassLiveFragment";
    public static final String KEY_VIDEO_INFO = "videoinfo";
    public static final String KEY_TYPE = "type";
    private RecyclerView recyclerView;
    private RecyclerAdapter<VideoInfo> adapter;
    private VideoInfo videoInfo;
    private String type;
    /**
     * Reused for every playback: cleared and refilled with a single URL each time in playVideo.
     */
    private Map<String, String> params = new HashMap<>();
    @Override
    protected void refreshData() {
        loadLiveList();
    }

    @Override
    protected void loadMoreData() {
        loadLiveList();
    }

    @Override
    protected String getToolbarTitle() {
        return "全部课程";
    }

    @Override
    protected void loadData() {
        loadLiveList();
    }
    private void loadLiveList(){
        // Requests send the first login entry. With none, initData runs instead and nothing is
        // requested.
        String[]   loginInfo = AppInstance.getInstance().getLoginInfo();
        if (loginInfo.length == 0) {
            initData();
            return;
        }
        Response.Listener<VideoListResponse> listener= new Response.Listener<VideoListResponse>() {
            @Override
            public void onResponse(VideoListResponse response) {
                // Every response is used as it comes, without a result-code check.
                if (currentPage == 1) {
                    adapter.clearItems();
                }

                onDataLoaded(response.getResult());

            }
        };
        // pageSize is sent as the page length; errors go to the shared loadErrorListener.
        AppInstance.getInstance().getApi().getMyClassTime(loginInfo[0],
                AppUtils.getUdid(getActivity()), videoInfo.getFid() , type, String.valueOf(currentPage), String.valueOf(pageSize),listener,loadErrorListener);
    }
    public static ClassLiveFragment newInstance(VideoInfo videoInfo, String type){
        Bundle bundle=new Bundle();
        bundle.putSerializable(KEY_VIDEO_INFO,videoInfo);
        bundle.putString(KEY_TYPE,type);
        ClassLiveFragment classLiveFragment=new ClassLiveFragment();
        classLiveFragment.setArguments(bundle);
        return classLiveFragment;
    }
    @Override
    protected void fillData(List data) {
        adapter.addItems(data);
        if (adapter.getItemCount() > 0) {
            hideEmptyView();
        } else {
            showEmptyView();
        }
    }

    @Override
    protected void initView(LayoutInflater inflater, View rootView) {
        videoInfo = (VideoInfo) getArguments().getSerializable(KEY_VIDEO_INFO);
        type=getArguments().getString(KEY_TYPE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.listView);
        LinearLayoutManager  manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        // The adapter key differs per tab: "ClassLiveFragmentlive" or "ClassLiveFragmentvideo".
        adapter = new RecyclerAdapter<>(getActivity(), TAG+type);
        recyclerView.setAdapter(adapter);
        enableLoadMore();
        adapter.setItemClickListener(new RecyclerAdapter.OnItemClickListener<VideoInfo>() {

            @Override
            public void onItemClick(View itemView, int position, VideoInfo item) {
                // The clicked item is changed in place, so from here on it carries the course logo
                // as its image URL.
                item.setImageurl(videoInfo.getLogo());
                if (type.equals("live")) {
                    if (!"0".equals(item.getMvurl())) {
                        playVideo(item);
                    } else {
                        ToastUtil.showToast(getActivity(), "直播未开始");

                    }
                }
                else {
                    // Replay items whose videoid is not "0" fall through without any action.
                    if (item.getVideoid().equals("0")) {
                        ToastUtil.showToast(getActivity(), "暂无回放");
                    }
                }

            }
        });

    }
    private void playVideo(VideoInfo videoInfo) {
        // A null mvurl and an empty one both give the "not started" toast. A non-empty URL that
        // does not end in ".flv" gives the format-error toast.
        if (videoInfo.getMvurl()!= null) {
            if (!videoInfo.getMvurl().equals("")) {
                if (videoInfo.getMvurl().endsWith(".flv")) {
                    params.clear();
                    // Only one quality entry is passed, under QUALITY_40.
                    params.put(ZiXunVideoActivity.QUALITY_40, videoInfo.getMvurl());
                    startVideoActivity(params, videoInfo.getTitle());
                } else {
                    ToastUtil.showToast(getActivity(), getString(R.string.video_format_error));
                }
            } else {
                ToastUtil.showToast(getActivity(), getString(R.string.living_not_start));
            }
        } else {
            ToastUtil.showToast(getActivity(), getString(R.string.living_not_start));
        }
    }
    private void startVideoActivity(Map<String, String> params, String title) {
        // The cast picks the Serializable overload of putExtra. It holds because params is created
        // as a HashMap.
        startActivity(new Intent(getActivity(), ZiXunVideoActivity.class).putExtra("urls", (HashMap<String, String>) params).putExtra("title", title));
    }

}
