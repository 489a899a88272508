/*
 * Loads the logged-in user's points balance and the points packages into a grid whose adapter
 * keeps track of the chosen package. Paying runs three steps in order: buildOrder asks the server
 * for an order for the chosen package; its reply stores an OrderInfo and picks the payment request
 * from the checked radio button; and that request's result code decides what onPayResult does. The
 * stored orderInfo is read by both payment requests and by onPayResult, so it must be set before
 * either payment request is sent.
 */
package com.dorrevio.itembank.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.adapter.ScoreAdapter;
import com.dorrevio.itembank.model.OrderInfo;
import com.dorrevio.itembank.model.OrderResponse;
import com.dorrevio.itembank.model.ScoreResponse;
import com.dorrevio.itembank.model.StringResponse;
import com.dorrevio.itembank.model.WxPayInfoResponse;
import com.dorrevio.itembank.util.ToastUtil;

/**
 * 积分充值: shows the points balance and the points packages. Paying for a package builds an order
 * and pays it with WeChat Pay or Alipay; only a paid order goes on to ShopOrderResultFragment.
 */
public class JifenFragment extends BaseFragment implements View.OnClickListener {

    private TextView scoreText;
    private GridView scoreGrid;
    private RadioGroup payTypeGroup;
    private Button payButton;

    /**
     * Created empty in initViews and filled only when the score reply arrives; it also holds the
     * selected position used by buildOrder.
     */
    private ScoreAdapter scoreAdapter;
    /**
     * Set only by a successful order reply; a second tap on pay that gets a new order replaces it.
     */
    private OrderInfo orderInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_jifen;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.jifen_title);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        scoreText = (TextView) view.findViewById(R.id.jifen_score);
        scoreGrid = (GridView) view.findViewById(R.id.jifen_grid);
        payTypeGroup = (RadioGroup) view.findViewById(R.id.jifen_pay_type);
        payButton = (Button) view.findViewById(R.id.jifen_pay);

        scoreAdapter = new ScoreAdapter(getActivity());
        scoreGrid.setAdapter(scoreAdapter);
    }

    @Override
    protected void initListeners() {
        scoreGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection lives in the adapter; notifyDataSetChanged redraws the grid so the
                // highlight moves to the tapped package.
                scoreAdapter.setSelectedPosition(position);
                scoreAdapter.notifyDataSetChanged();
            }
        });
        payButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // When logged out, requireLogin is called and no request is sent, so the balance and the
        // grid stay as the layout left them.
        String[] loginInfo = AppInstance.getInstance().getLoginInfo();
        if (loginInfo.length == 0) {
            requireLogin();
            return;
        }

        Response.Listener<ScoreResponse> scoreListener = new Response.Listener<ScoreResponse>() {
            @Override
            public void onResponse(ScoreResponse response) {
                if (isFragmentUnavailable()) {
                    return;
                }

                if (response.getResultCode() == 200) {
                    // The balance is inserted into the jifen_balance format string from resources.
                    scoreText.setText(String.format(getString(R.string.jifen_balance), response.getScore()));
                    // Clearing before adding makes a repeated initData replace the package list
                    // rather than append to it.
                    scoreAdapter.clearScores();
                    scoreAdapter.addScores(response.getResult());
                }
            }
        };

        AppInstance.getInstance().getApi().getScore(loginInfo[0], scoreListener, errorListener);
    }

    @Override
    protected void initExtras() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.jifen_pay) {
            buildOrder();
        }
    }

    private void buildOrder() {
        String[] loginInfo = AppInstance.getInstance().getLoginInfo();
        if (loginInfo.length == 0) {
            requireLogin();
            return;
        }
        // -1 means nothing was tapped yet, and the adapter then shows the first package as chosen.
        int position = scoreAdapter.getSelectedPosition() == -1 ? 0 : scoreAdapter.getSelectedPosition();
        final ScoreResponse.Score score = scoreAdapter.getItem(position);
        // A null item ends the tap without sending any request and without a message.
        if (score == null) {
            return;
        }

        Response.Listener<OrderResponse> orderListener = new Response.Listener<OrderResponse>() {
            @Override
            public void onResponse(OrderResponse response) {
                if (isFragmentUnavailable()) {
                    return;
                }

                if (response.getResultCode() == 200 && response.getResult() != null) {
                    orderInfo = response.getResult();
                    // Any other checked button, or none at all (id -1), goes to requestAlipay.
                    if (payTypeGroup.getCheckedRadioButtonId() == R.id.jifen_pay_wx) {
                        requestWxPay(score);
                    } else {
                        requestAlipay(score);
                    }
                } else {
                    // A failed order reuses onPayResult(false), which shows the payment failure
                    // toast.
                    onPayResult(false);
                }
            }
        };

        AppInstance.getInstance().getApi().buildOrder(loginInfo[0], score.getId(), orderListener, errorListener);
    }

    private void requestWxPay(ScoreResponse.Score score) {
        Response.Listener<WxPayInfoResponse> wxPayListener = new Response.Listener<WxPayInfoResponse>() {
            @Override
            public void onResponse(WxPayInfoResponse response) {
                if (isFragmentUnavailable()) {
                    return;
                }

                // Only the result code counts here: paid is true just for 200, and the rest of the
                // reply is not used.
                onPayResult(response.getResultCode() == 200);
            }
        };

        // The points amount comes from the package, while the order id and total come from the
        // orderInfo set just before this call.
        AppInstance.getInstance().getApi().scorePay(score.getScore(), orderInfo.getOrderid(), orderInfo.getTotalmoney(), wxPayListener, errorListener);
    }

    private void requestAlipay(ScoreResponse.Score score) {
        Response.Listener<StringResponse> alipayListener = new Response.Listener<StringResponse>() {
            @Override
            public void onResponse(StringResponse response) {
                if (isFragmentUnavailable()) {
                    return;
                }

                onPayResult(response.getResultCode() == 200);
            }
        };

        AppInstance.getInstance().getApi().scoreAlipay(score.getScore(), orderInfo.getOrderid(), orderInfo.getTotalmoney(), alipayListener, errorListener);
    }

    private void onPayResult(boolean paid) {
        if (paid) {
            Bundle args = new Bundle();
            // TYPE_TAG is given the value 2 and the order info is attached, so the result screen
            // gets both.
            args.putInt(ShopOrderResultFragment.TYPE_TAG, 2);
            args.putSerializable(ShopOrderResultFragment.ORDER_INFO, orderInfo);
            CreateFragmentActivity.startFragment(getActivity(), ShopOrderResultFragment.class, args);
            // Finishing this activity after the result screen starts means Back does not return to
            // the payment screen.
            getActivity().finish();
        } else {
            ToastUtil.showToast(getActivity(), getString(R.string.pay_fail));
        }
    }
}
