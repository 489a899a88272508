/*
 * Lists paged records of one of three kinds chosen by the type_tag argument: 1 loads the user's
 * orders, 2 the sell orders, and any other value the score shop exchange records. The three
 * loaders share one flow. Each requires login, requests page currentPage, clears the adapter on
 * page 1, passes the results to onDataLoaded, and sends failures to loadErrorListener. orderType
 * is read in getTitle, and initView and every loader use it, so they depend on getTitle having run
 * first.
 */
package com.dorrevio.itembank.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.adapter.ShopOrderAdapter;
import com.dorrevio.itembank.model.ShopOrderResponse;
import com.dorrevio.itembank.util.AppUtils;

import java.util.List;

public class ShopOrderListFragment extends BaseRefreshFragment {

    private ListView listView;
    private ShopOrderAdapter orderAdapter;
    private RelativeLayout emptyLayout;
    /**
     * Stays 0 until getTitle reads type_tag; any value other than 1 or 2 selects the exchange
     * records.
     */
    private int orderType = 0;

    private void loadOrderRecords() {
        String[] loginInfo = AppInstance.getInstance().getLoginInfo();
        // Without login info no request is made and the login flow starts instead.
        if (loginInfo.length == 0) {
            requireLogin();
            return;
        }

        Response.Listener<ShopOrderResponse> orderRecordListener = new Response.Listener<ShopOrderResponse>() {
            @Override
            public void onResponse(ShopOrderResponse shopOrderResponse) {
                if (isFragmentUnavailable()) {
                    return;
                }

                if (shopOrderResponse.getResultCode() == 200) {
                    // Page 1 is a fresh load or refresh, so old rows are cleared and replaced;
                    // later pages are appended.
                    if (currentPage == 1) {
                        orderAdapter.clear();
                    }
                    // Non-200 responses leave the list unchanged.
                    onDataLoaded(shopOrderResponse.getResult());
                }
            }
        };

        AppInstance.getInstance().getApi().getMyOrders(loginInfo[0], String.valueOf(currentPage), orderRecordListener, loadErrorListener);
    }

    private void loadRechargeRecords() {
        String[] loginInfo = AppInstance.getInstance().getLoginInfo();
        if (loginInfo.length == 0) {
            requireLogin();
            return;
        }

        Response.Listener<ShopOrderResponse> rechargeRecordListener = new Response.Listener<ShopOrderResponse>() {
            @Override
            public void onResponse(ShopOrderResponse shopOrderResponse) {
                if (isFragmentUnavailable()) {
                    return;
                }

                if (shopOrderResponse.getResultCode() == 200) {
                    if (currentPage == 1) {
                        orderAdapter.clear();
                    }
                    onDataLoaded(shopOrderResponse.getResult());
                }
            }
        };

        // Type 2 is fetched with getSellOrders for the current page.
        AppInstance.getInstance().getApi().getSellOrders(loginInfo[0], String.valueOf(currentPage), rechargeRecordListener, loadErrorListener);
    }

    private void loadExchangeRecords() {
        String[] loginInfo = AppInstance.getInstance().getLoginInfo();
        if (loginInfo.length == 0) {
            requireLogin();
            return;
        }

        Response.Listener<ShopOrderResponse> exchangeRecordListener = new Response.Listener<ShopOrderResponse>() {
            @Override
            public void onResponse(ShopOrderResponse shopOrderResponse) {
                if (isFragmentUnavailable()) {
                    return;
                }

                if (shopOrderResponse.getResultCode() == 200) {
                    if (currentPage == 1) {
                        orderAdapter.clear();
                    }
                    onDataLoaded(shopOrderResponse.getResult());
                }
            }
        };

        // Also sends the device id and the fixed value "7" with the page.
        AppInstance.getInstance().getApi().getScoreShopOrders(loginInfo[0], AppUtils.getUdid(getActivity()), String.valueOf(currentPage), "7", exchangeRecordListener, loadErrorListener);
    }

    @Override
    protected void loadMoreData() {
        // Uses the same type dispatch as loadData and refreshData.
        if (orderType == 1) {
            loadOrderRecords();
        } else if (orderType == 2) {
            loadRechargeRecords();
        } else {
            loadExchangeRecords();
        }
    }

    @Override
    protected void initView(LayoutInflater inflater, View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.rlNoTask);
        listView.setEmptyView(emptyLayout);
        // The adapter is built with orderType, so the type must already be set when this runs.
        orderAdapter = new ShopOrderAdapter(getActivity(), orderType);
        listView.setAdapter(orderAdapter);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Turns on the inherited load-more behaviour on top of the base listeners.
        enableLoadMore();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableToolbarPadding();
    }

    @Override
    protected String getTitle() {
        orderType = getArguments().getInt("type_tag");
        if (orderType == 1) {
            return getString(R.string.order_record);
        } else if (orderType == 2) {
            return getString(R.string.recharge_record);
        } else {
            return getString(R.string.exchange_record);
        }
    }

    @Override
    protected void refreshData() {
        // Resetting to page 1 makes the loader's response clear the adapter before the fresh first
        // page is added.
        currentPage = 1;
        if (orderType == 1) {
            loadOrderRecords();
        } else if (orderType == 2) {
            loadRechargeRecords();
        } else {
            loadExchangeRecords();
        }
    }

    @Override
    protected void loadData() {
        if (orderType == 1) {
            loadOrderRecords();
        } else if (orderType == 2) {
            loadRechargeRecords();
        } else {
            loadExchangeRecords();
        }
    }

    @Override
    protected void fillData(List items) {
        orderAdapter.addOrders(items);
        // The empty layout shows only when the adapter still has no rows after adding, for example
        // when the first page comes back empty.
        if (orderAdapter.getCount() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }
}
