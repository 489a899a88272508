/*
 * Shows one news category as a paged list inside the home tabs. newInstance stores the category
 * id. initContentView reads the id, builds the adapter and, for ids below 2, registers a broadcast
 * receiver that onDestroy unregisters. For ids above 0, lazyInitData, loadData, loadMore, the
 * receiver and scrollToTopAndRefresh all go through loadClassList. That method requests page
 * pageNumber and passes each 200 reply to onDataLoaded in the base class. Id 0 goes to
 * loadWithoutCategory instead. Clicking a row opens a video screen or an article screen.
 */
package com.dorrevio.itembank.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.ZiXunBackFragmentActivity;
import com.dorrevio.itembank.activity.ZiXunVideoActivity;
import com.dorrevio.itembank.adapter.ZixunListAdapter;
import com.dorrevio.itembank.model.Banners;
import com.dorrevio.itembank.model.ZixunClassResult;
import com.dorrevio.itembank.util.ToastUtil;
import com.dorrevio.itembank.widget.bannerview.BannerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯首页中单个栏目的列表页
 */
public class ZixunPagerFragment extends BaseRefreshHomepageFragment {

    /**
     * Bundle key for the category id. The id must parse as an integer, because several methods
     * here call Integer.parseInt on it.
     */
    public static final String ARG_FID = "ZIXUNFID";
    /**
     * Actions the receiver listens for; only ACTION_RECEIVER_1 triggers a reload, and only on the
     * category "1" page.
     */
    public static final String ACTION_RECEIVER_0 = "ZIXUNPAGERRECEIVER0";
    public static final String ACTION_RECEIVER_1 = "ZIXUNPAGERRECEIVER1";

    private ListView listView; //资讯列表
    private ZixunListAdapter adapter;

    private View placeholderView;
    private String categoryId; //用来判断资讯的类型
    private RelativeLayout noTaskLayout;

    private BannerView bannerView;

    private ZixunRefreshReceiver receiver;

    private int firstPageSize = 16;
    private int pageSize2 = 9;
    private List<Banners> banners = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_refresh2;
    }

    @Override
    protected String getToolbarTitle() {
        return "";
    }

    @Override
    protected void initContentView(LayoutInflater inflater, @Nullable ViewGroup container, View view) {
        // The id sets the adapter's list type, decides whether a receiver is registered, and picks
        // which loader runs.
        categoryId = getArguments().getString(ARG_FID);
        listView = view.findViewById(R.id.listView2);
        noTaskLayout = view.findViewById(R.id.rlNoTask);
        adapter = new ZixunListAdapter(getActivity());
        adapter.setListType(categoryId);

        // Only ids below 2 register: fid "1" (the recommend tab) registers the receiver, fid "5"
        // does not.
        if (Integer.parseInt(categoryId) < 2) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_RECEIVER_0);
            filter.addAction(ACTION_RECEIVER_1);
            receiver = new ZixunRefreshReceiver();
            // Registered on the activity, so onDestroy must unregister it through the activity
            // too; receiver stays null when this block is skipped, and onDestroy checks for that.
            getActivity().registerReceiver(receiver, filter);
        }

        listView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        setLoadMoreListener();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isInvalid())
                    return;

                if (adapter.getItems().size() == 0)
                    return;

                // Positions at or past the item count have no item to open, so such clicks are
                // ignored.
                if (position >= adapter.getItems().size())
                    return;

                if (adapter.getItemViewType(position) == ZixunListAdapter.TYPE_SPECIAL)
                    return;

                // Image-only rows open the video screen. Other rows are first marked read by aid,
                // so the redrawn list shows them as read, then open the article screen. Both
                // screens get the item and its position.
                if (adapter.getItemViewType(position) == ZixunListAdapter.TYPE_IMAGE_ONLY) {
                    Intent intent = new Intent(getActivity(), ZiXunVideoActivity.class);
                    intent.putExtra("webdata", adapter.getItems().get(position));
                    intent.putExtra("position", position);
                    getActivity().startActivity(intent);
                } else {
                    adapter.getReadStates().put(adapter.getItems().get(position).getAid(), true);
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent(getActivity(), ZiXunBackFragmentActivity.class);
                    intent.putExtra("webdata", adapter.getItems().get(position));
                    intent.putExtra("position", position);
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void lazyInitData() {
        super.lazyInitData();
        // Sets the page size to 14 before the first request; loadClassList sends pageSize with
        // each request.
        setPageSize(14);
        if (Integer.parseInt(categoryId) > 0) {
            loadClassList();
        } else {
            loadWithoutCategory();
        }
    }

    @Override
    protected void tryInitData() {
        super.tryInitData();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }

    @Override
    protected void loadData() {
        if (Integer.parseInt(categoryId) > 0) {
            loadClassList();
        } else {
            loadWithoutCategory();
        }
    }


    @Override
    protected void loadMore() {
        if (isInvalid())
            return;

        if (Integer.parseInt(categoryId) > 0) {
            //加载更多
            loadClassList();
        } else {
            //加载更多
            loadWithoutCategory();
        }
    }

    @Override
    protected void renderList(List items) {
        List adapterList = new ArrayList<>();

        // Every branch appends all of items, so the adapter receives the whole page in each case.
        if (pageNumber == 1 && Integer.parseInt(categoryId) < 2) {
            if (categoryId.equals("0")) {
                adapterList.addAll(items);
            } else if (categoryId.equals("1")) {
                adapterList.addAll(items);
            }
        } else {
            adapterList.addAll(items);
        }

        // addItems appends. For page 1, loadClassList clears the adapter before onDataLoaded, so
        // pages build up in order.
        adapter.addItems(adapterList);

        if (adapter.getCount() > 0) {
            noTaskLayout.setVisibility(View.GONE);
        } else {
            noTaskLayout.setVisibility(View.VISIBLE);
        }
    }




    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is non-null only for ids below 2, so other pages skip unregistering.
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }


    private class ZixunRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the category "1" page reacts, and only to ACTION_RECEIVER_1. Resetting to page
            // 1 makes the response handler clear the list before refilling it.
            if (categoryId.equals("1") && intent.getAction().equals(ACTION_RECEIVER_1)) {
                pageNumber = 1;
                loadClassList();
            }
        }
    }

    private void loadClassList() {
        if (isInvalid())
            return;
        // With no login info an empty user id is sent; otherwise the first entry of the login info
        // is used.
        String userId = "";
        String[] userInfo = AppInstance.getInstance().getLoginInfo();
        if (userInfo.length != 0) {
            userId = userInfo[0];
        }

        Response.Listener<ZixunClassResult> newsListener = new Response.Listener<ZixunClassResult>() {

            @Override
            public void onResponse(ZixunClassResult response) {
                if (isInvalid())
                    return;

                // A null reply shows a toast and still sends the same handler message as the
                // normal path.
                if (response == null) {
                    ToastUtil.showToast(getActivity(), "没有数据返回");
                    loadHandler.sendEmptyMessage(2);
                } else {
                    if (response.getResultCode() == 200) {
                        // Page 1 clears the adapter first, so a refresh replaces the list instead
                        // of appending to it.
                        if (pageNumber == 1)
                            adapter.clearItems();

                        onDataLoaded(response.getResult());
                        // An empty first page never reaches renderList, so the empty view is set here too.
                        noTaskLayout.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                    }

                    // Sent after every non-null reply, including non-200 codes, which leave the
                    // list unchanged.
                    loadHandler.sendEmptyMessage(2);
                }
            }
        };

        // The page number and size are sent as strings; request failures go to loadErrorListener.
        AppInstance.getInstance().getApi().getNewsList(userId, String.valueOf(pageNumber),
                String.valueOf(pageSize), categoryId, newsListener, loadErrorListener);
    }

    // 不带id的添加
    private void loadWithoutCategory() {

    }

    /**
     * The id goes into the arguments bundle, so it is still there when the fragment manager
     * re-creates the fragment.
     */
    public static ZixunPagerFragment newInstance(String id) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_FID, id);
        ZixunPagerFragment zixunPagerFragment = new ZixunPagerFragment();
        zixunPagerFragment.setArguments(bundle);
        return zixunPagerFragment;
    }

    /*
     * 滚动到顶部并重新加载第一页
     */
    public void scrollToTopAndRefresh() {
        // Does nothing while a refresh is already running, before the adapter exists, or when the
        // list is empty.
        if (refreshLayout != null && refreshLayout.isRefreshing())
            return;


        if (adapter == null)
            return;

        if (adapter.getCount() == 0) {
            return;
        }

        // Scrolls to the top even while a load is in progress; only the reload waits for
        // loadFinished.
        listView.setSelection(0);

        if (!loadFinished)
            return;

        // loadFinished is cleared and the spinner shown before loadData, so a second tap during
        // this load only scrolls.
        loadFinished = false;
        pageNumber = 1;
        refreshLayout.setRefreshing(true);

        loadData();
    }

}
