/*
 * Lists the items returned by the item-list API for the signed-in user, page by page, and uploads
 * any locally cached unresolved WrongID entries before each fetch. First load, refresh, load-more
 * and becoming visible all go through loadWrongList, which checks login, runs the upload if the
 * cache has entries, and then requests a page. The page number and page size come from the base
 * class and are shared between paging and the request. An empty-state layout and a login prompt
 * are switched depending on whether rows exist and whether login data is present.
 */
package com.dorrevio.itembank.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.adapter.WrongSubjectAdapter;
import com.dorrevio.itembank.model.WrongID;
import com.dorrevio.itembank.model.WrongSubList;
import com.dorrevio.itembank.model.WrongSubResponse;
import com.dorrevio.itembank.util.AppUtils;

import java.util.List;

public class WrongListFragment extends BaseRefreshFragment {

    private ListView listView;
    private RelativeLayout noTaskLayout;
    private RelativeLayout loginLayout;
    private WrongSubjectAdapter adapter;

    @Override
    protected String getTitle() {
        // The title is left empty because initView hides the toolbar.
        return "";
    }

    @Override
    protected void loadMoreData() {
        loadWrongList();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        enableLoadMore();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible it restarts at page 1, which makes the fetch callback
        // clear the adapter before adding rows.
        // The pager can report visibility before the views exist; initData loads the first time.
        if (isVisibleToUser && loginLayout != null) {
            //重置当前页数
            currentPage = 1;
            loadWrongList();
        }

    }

    @Override
    protected void refreshData() {
        loadWrongList();
    }

    @Override
    protected void loadData() {
        loadWrongList();
    }

    @Override
    protected void fillData(List data) {
        // Rows are appended to what the adapter already holds; the page-1 reset happens in
        // fetchWrongList's listener before onDataLoaded runs.
        adapter.addItems(data);
        // The empty-state layout depends on the total row count after appending, so an empty later
        // page leaves earlier rows and no placeholder.
        if (adapter.getCount() > 0) {
            noTaskLayout.setVisibility(View.GONE);
        } else {
            noTaskLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadWrongList() {
        //检测是否需要登录
        if (AppInstance.getInstance().getLoginInfo().length == 0) {
            loadHandler.sendEmptyMessage(2);
            loginLayout.setVisibility(View.VISIBLE);
            noTaskLayout.setVisibility(View.GONE);
            return;
        }
        loginLayout.setVisibility(View.GONE);
        // 本地缓存的错题先上传，再拉取列表
        List<WrongID> cacheWrongList = AppInstance.getInstance().getWrongCache().findUnresolved();
        // With, say, three unresolved cached entries, the upload runs and the fetch follows from
        // its callback; with none, the fetch runs at once.
        if (cacheWrongList.size() == 0) {
            fetchWrongList();
        } else {
            uploadWrongList(cacheWrongList);
        }
    }

    private void fetchWrongList() {
        String[] loginInfo = AppInstance.getInstance().getLoginInfo();
        // Checked again because this method is also reached from the upload callback after a
        // network round trip.
        if (loginInfo.length == 0) {
            loadHandler.sendEmptyMessage(2);
            loginLayout.setVisibility(View.VISIBLE);
            noTaskLayout.setVisibility(View.GONE);
            return;
        }
        Response.Listener<WrongSubList> listener = new Response.Listener<WrongSubList>() {
            @Override
            public void onResponse(WrongSubList wrongSubResponse) {
                // Any result code other than 200 is dropped, so the adapter keeps its current
                // rows.
                if (wrongSubResponse.getResultCode() == 200) {
                    // The request may finish after the fragment is gone; its views and adapter are
                    // then left alone.
                    if (isFragmentUnavailable()) {
                        return;
                    }
                    if (wrongSubResponse.getResultCode() == 200) {
                        // Page 1 replaces the list; later pages only append.
                        if (currentPage == 1) {
                            adapter.clear();
                        }
                        onDataLoaded(wrongSubResponse.getResult());
                    }
                }
            }
        };
        // The first login field and the device id are sent along with page number and page size as
        // strings; failures go to the shared loadErrorListener.
        AppInstance.getInstance().getApi().getWrongSubList(loginInfo[0], AppUtils.getUdid(getActivity()),
                String.valueOf(currentPage), String.valueOf(pageSize), listener, loadErrorListener);
    }

    private void uploadWrongList(final List<WrongID> ids) {
        String[] loginInfo = AppInstance.getInstance().getLoginInfo();
        if (loginInfo.length == 0) {
            requireLogin();
            return;
        }
        Gson gson = new Gson();
        // The whole cached list is sent as one JSON array.
        String json = gson.toJson(ids);
        Response.Listener<WrongSubResponse> listener = new Response.Listener<WrongSubResponse>() {
            @Override
            public void onResponse(WrongSubResponse response) {
                if (isFragmentUnavailable()) {
                    return;
                }
                if (response.getResultCode() == 200) {
                    // Entries are marked resolved only on a 200 result, so a failed upload keeps
                    // them for the next load, while the list is still fetched either way.
                    AppInstance.getInstance().getWrongCache().markAllResolved(ids);
                }
                fetchWrongList();
            }
        };
        AppInstance.getInstance().getApi().putWrongSub(loginInfo[0], AppUtils.getUdid(getActivity()),
                json, listener, loadErrorListener);
    }

    @Override
    protected void initView(LayoutInflater inflater, View view) {
        hideToolbar();
        listView = (ListView) view.findViewById(R.id.listView);
        noTaskLayout = (RelativeLayout) view.findViewById(R.id.rlNoTask);
        loginLayout = (RelativeLayout) view.findViewById(R.id.rll);
        adapter = new WrongSubjectAdapter(getActivity());
        listView.setAdapter(adapter);

        // Fifteen rows per request, read back as pageSize in fetchWrongList.
        setPageSize(15);

        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateFragmentActivity.startFragment(getActivity(), LoginFragment.class, null);
            }
        });
    }
}
