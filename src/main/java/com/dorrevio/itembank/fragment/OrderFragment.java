/*
 * Drives a course order screen in two server round trips. initData builds the order for the course
 * in the arguments, and a good answer stores orderInfo and enables the pay button. A click then
 * sends orderInfo to whichever payment the radio group selects, and both pay answers end in
 * onPayResult. Every answer listener returns early when isFragmentUnavailable() is true, so late
 * answers touch no views and no activity.
 */
package com.dorrevio.itembank.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.model.OrderInfo;
import com.dorrevio.itembank.model.OrderResponse;
import com.dorrevio.itembank.model.StringResponse;
import com.dorrevio.itembank.model.VideoInfo;
import com.dorrevio.itembank.model.WxPayInfoResponse;
import com.dorrevio.itembank.util.ToastUtil;

/**
 * 课程订单: builds the order for a paid course (argument "videoInfo"), then pays it with Alipay or
 * WeChat Pay. The pay request answers 200 only for a paid order, which goes on to
 * PayResultFragment; an unpaid answer leaves the order unpaid and says so.
 */
public class OrderFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Key of the Serializable VideoInfo argument read in initViews; the result screen gets the
     * same object under a different key, "videoinfo".
     */
    public static final String ARG_VIDEO_INFO = "videoInfo";

    private TextView classNameText;
    private TextView priceText;
    private RadioGroup payTypeGroup;
    private Button payButton;

    private VideoInfo videoInfo;
    /**
     * Null until buildOrder gets a 200 answer with a result; both pay requests read it, which is
     * why the pay button starts disabled.
     */
    private OrderInfo orderInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.confirm_order);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        videoInfo = (VideoInfo) getArguments().getSerializable(ARG_VIDEO_INFO);
        classNameText = (TextView) view.findViewById(R.id.order_class_name);
        priceText = (TextView) view.findViewById(R.id.order_price);
        payTypeGroup = (RadioGroup) view.findViewById(R.id.order_pay_type);
        payButton = (Button) view.findViewById(R.id.order_pay);

        classNameText.setText(videoInfo.getName());
        // The price line shows getDomain_dir() as it stands.
        priceText.setText(videoInfo.getDomain_dir());
        // Enabled once the server has built the order.
        payButton.setEnabled(false);
    }

    @Override
    protected void initListeners() {
        payButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        buildOrder();
    }

    @Override
    protected void initExtras() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.order_pay) {
            // Any checked id other than the WeChat button, including -1 when nothing is checked,
            // goes to Alipay.
            if (payTypeGroup.getCheckedRadioButtonId() == R.id.order_pay_wx) {
                requestWxPay();
            } else {
                requestAlipay();
            }
        }
    }

    private void buildOrder() {
        String[] loginInfo = AppInstance.getInstance().getLoginInfo();
        // An empty login array sends no order request, so the pay button stays disabled.
        if (loginInfo.length == 0) {
            requireLogin();
            return;
        }

        Response.Listener<OrderResponse> orderListener = new Response.Listener<OrderResponse>() {
            @Override
            public void onResponse(OrderResponse response) {
                if (isFragmentUnavailable()) {
                    return;
                }

                // A non-200 code or a missing result leaves the pay button disabled for the rest
                // of this screen's life.
                if (response.getResultCode() == 200 && response.getResult() != null) {
                    orderInfo = response.getResult();
                    payButton.setEnabled(true);
                } else {
                    ToastUtil.showToast(getActivity(), getString(R.string.order_build_fail));
                }
            }
        };

        // Only the first login entry and the course fid are sent; the order id and total come back
        // in the answer.
        AppInstance.getInstance().getApi().buildClassOrder(loginInfo[0], videoInfo.getFid(), orderListener, errorListener);
    }

    private void requestWxPay() {
        Response.Listener<WxPayInfoResponse> wxPayListener = new Response.Listener<WxPayInfoResponse>() {
            @Override
            public void onResponse(WxPayInfoResponse response) {
                if (isFragmentUnavailable()) {
                    return;
                }

                onPayResult(response.getResultCode() == 200);
            }
        };

        // Class name, order id and total all come from the built order, not from videoInfo.
        AppInstance.getInstance().getApi().wxPay(orderInfo.getClassname(), orderInfo.getOrderid(), orderInfo.getTotalmoney(), wxPayListener, errorListener);
    }

    private void requestAlipay() {
        Response.Listener<StringResponse> alipayListener = new Response.Listener<StringResponse>() {
            @Override
            public void onResponse(StringResponse response) {
                if (isFragmentUnavailable()) {
                    return;
                }

                onPayResult(response.getResultCode() == 200);
            }
        };

        AppInstance.getInstance().getApi().requestAlipay(orderInfo.getClassname(), orderInfo.getOrderid(), orderInfo.getTotalmoney(), alipayListener, errorListener);
    }

    private void onPayResult(boolean paid) {
        if (paid) {
            Bundle args = new Bundle();
            // Lowercase "videoinfo", unlike ARG_VIDEO_INFO, so it must match the key the result
            // screen reads.
            args.putSerializable("videoinfo", videoInfo);
            CreateFragmentActivity.startFragment(getActivity(), PayResultFragment.class, args);
            // Finishing the host activity after starting the result screen keeps Back from
            // returning to an order that is already paid.
            getActivity().finish();
        } else {
            ToastUtil.showToast(getActivity(), getString(R.string.pay_fail));
        }
    }
}
