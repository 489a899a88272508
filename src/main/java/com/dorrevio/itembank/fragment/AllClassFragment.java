/*
 * Shows the user's full class list as a paged RecyclerView, fetched through the app API with the
 * stored authkey and the device id. Initial load, refresh and load-more all issue the same
 * request, and the page number is read from currentPage when the request is built. The response
 * listener clears the adapter on page 1, then passes the results to onDataLoaded, and fillData
 * appends them. A receiver registered in initView reloads the list whenever the hosting activity
 * gets an "UPDATEDATA" broadcast, and onDestroy unregisters it. Tapping a row opens
 * ClassListInfoFragment with that VideoInfo, and the menu text switches the parent
 * CalendarFragment to its schedule view.
 */
package com.dorrevio.itembank.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.Response;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.adapter.RecyclerAdapter;
import com.dorrevio.itembank.model.VideoInfo;
import com.dorrevio.itembank.model.VideoListResponse;
import com.dorrevio.itembank.util.AppUtils;

import java.util.List;

public class AllClassFragment extends BaseRecyclerFragment {
    public static final String TAG = "AllClassFragment";
    private UpdateReceiver updateReceiver;
    private RecyclerView recyclerView;//控件
    private RecyclerAdapter<VideoInfo> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the fragment as visible to the user as soon as it is created.
        setUserVisibleHint(true);
    }

    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String acction = intent.getAction();
            // The filter registers only "UPDATEDATA", so this case is the only one that fires; any
            // other action falls through and does nothing.
            switch (acction) {
                case "UPDATEDATA"://更新界面
                    refreshData();
                    break;
            }
        }
    }

    @Override
    protected String getToolbarTitle() {
        return "全部课程";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initView; without it the activity would keep delivering
        // UPDATEDATA to this fragment after it is destroyed.
        this.getActivity().unregisterReceiver(updateReceiver);
    }

    /**
     * Refresh, first load and load-more share one request; only currentPage tells them apart.
     */
    @Override
    protected void refreshData() {
        loadClassList();
    }

    @Override
    protected void loadData() {
        loadClassList();
    }

    @Override
    protected void loadMoreData() {
        loadClassList();
    }

    /**
     * The empty view follows the adapter's total count, not this batch: if page 2 returns nothing
     * while 20 items are already shown, the empty view stays hidden.
     */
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
    protected void initView(LayoutInflater inflator, View contentView) {
        // Fixes the toolbar at 48dp tall.
        AppUtils.setViewFullWidthHeight(getActivity(), getToolbar(), AppUtils.dpToPx(getActivity(), 48.0F));//自适应toolbar大小
        //接受界面更新刷新列表
        IntentFilter filter = new IntentFilter();
        filter.addAction("UPDATEDATA");
        updateReceiver = new UpdateReceiver();
        // Registered on the activity, so the broadcast must reach that activity's context.
        this.getActivity().registerReceiver(updateReceiver, filter);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.listView);//绑定控件
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecyclerAdapter<>(getActivity(), TAG);
        recyclerView.setAdapter(adapter);
        enableLoadMore();
        setMenuText("今日课程", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent is cast directly, so this fragment must be hosted as a child of
                // CalendarFragment.
                CalendarFragment fragment = (CalendarFragment) getParentFragment();
                fragment.showFragment("ScheduleFragment");
            }
        }, R.color.black, 15);
        adapter.setItemClickListener(new RecyclerAdapter.OnItemClickListener<VideoInfo>() {
            @Override
            public void onItemClick(View v, int position, VideoInfo item) {
                Bundle b = new Bundle();
                // ClassListInfoFragment receives the tapped item under the key "videoinfo".
                b.putSerializable("videoinfo", item);
                CreateFragmentActivity.startFragment(AllClassFragment.this.getActivity(), ClassListInfoFragment.class, b);
            }
        });

    }

    /**
     * 获取全部课程列表
     */
    private void loadClassList() {
        String[] loginInfo = AppInstance.getInstance().getLoginInfo();
        // With no login info, no request is sent and initData runs instead.
        if (loginInfo.length == 0) {
            initData();
            return;
        }
        // The first login-info entry is sent as the authkey.
        String authkey = loginInfo[0];
        Response.Listener<VideoListResponse> listener = new Response.Listener<VideoListResponse>() {
            @Override
            public void onResponse(VideoListResponse response) {
                // Page 1 means a fresh list, so old rows are dropped; later pages are appended by
                // fillData.
                if (currentPage == 1) {
                    adapter.clearItems();
                }
                onDataLoaded(response.getResult());
            }
        };
        // Page number and page size go out as strings; failures go to loadErrorListener.
        AppInstance.getInstance().getApi().getMyClassAll(authkey, AppUtils.getUdid(getActivity()), String.valueOf(currentPage), String.valueOf(pageSize), listener, loadErrorListener);
    }

}
