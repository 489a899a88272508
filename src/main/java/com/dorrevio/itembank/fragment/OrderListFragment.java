/*
 * Shows the logged-in user's orders as a paged list, titled "my order" or "my express" by the int
 * under TYPE_KEY. getTitle reads that type and initView hands it to OrderAdapter. refreshData,
 * loadData and loadMoreData all go through loadOrders, which requests currentPage for the first
 * login field. A 200 response on page 1 empties the adapter before the results go to onDataLoaded,
 * so a refresh replaces the list while later pages are added to it.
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
import com.dorrevio.itembank.adapter.OrderAdapter;
import com.dorrevio.itembank.model.ShopOrderResponse;

import java.util.List;

/**
 * 我的订单列表
 */
public class OrderListFragment extends BaseRefreshFragment {
    public static final String TYPE_KEY = "type";

    private int orderType = 0;// 0-商品订单,1-物流

    private ListView orderListView;
    private OrderAdapter orderAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableToolbarPadding();
    }

    @Override
    protected String getTitle() {
        // orderType is assigned only here, yet initView passes it to OrderAdapter, so the adapter
        // gets the right type only if the title is built before the views; a missing argument
        // counts as 0.
        orderType = getArguments().getInt(TYPE_KEY, 0);
        if (orderType == 0)
            return getString(R.string.my_order);
        return getString(R.string.my_express);
    }

    @Override
    protected void refreshData() {
        currentPage = 1;

        loadOrders();
    }

    private void loadOrders() {
        String[] user = AppInstance.getInstance().getLoginInfo();
        // An empty login array stops the load before any request is made and calls requireLogin
        // instead.
        if (user.length == 0) {
            requireLogin();
            return;
        }

        Response.Listener<ShopOrderResponse> listener = new Response.Listener<ShopOrderResponse>() {
            @Override
            public void onResponse(ShopOrderResponse response) {
                if (isFragmentUnavailable())
                    return;

                // Only code 200 is handled. On page 1 the adapter is cleared first, because
                // refreshData has reset currentPage to 1, so old rows are replaced rather than
                // duplicated.
                if (response.getResultCode() == 200) {
                    // 添加订单
                    if (currentPage == 1)
                        orderAdapter.clearOrders();
                    onDataLoaded(response.getResult());
                }
            }
        };

        // The first login field is sent as the user and the page number as a string; failures go
        // to the inherited loadErrorListener.
        AppInstance.getInstance().getApi().getMyOrders(user[0], String.valueOf(currentPage), listener, loadErrorListener);
    }

    @Override
    protected void initView(LayoutInflater inflater, View view) {
        orderListView = (ListView) view.findViewById(R.id.listView);
        orderListView.setEmptyView(emptyView);

        orderAdapter = new OrderAdapter(getActivity(), orderType);
        orderListView.setAdapter(orderAdapter);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        enableLoadMore();
    }

    @Override
    protected void loadData() {
        loadOrders();
    }

    @Override
    protected void fillData(List results) {
        orderAdapter.addOrders(results);
    }

    @Override
    protected void loadMoreData() {
        loadOrders();
    }
}
