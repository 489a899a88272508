/*
 * Shows the outcome of a payment or a points exchange, chosen by the integer type argument: types
 * 1 and 2 are payments backed by a serialized OrderInfo, and any other value is an exchange named
 * by a "shopname" string. getTitle reads the arguments into payType, orderInfo and shopName, and
 * initData then relies on those fields to fill the texts and load the user's total score. The
 * order button opens the order list for the same type. The buy button either broadcasts and closes
 * or just closes. Tapping the poster fetches an invite code, builds shareUrl from it and asks for
 * storage permissions; the actual share starts in onPermissionGranted.
 */
package com.dorrevio.itembank.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.http.ErrorRespone;
import com.dorrevio.itembank.model.OrderInfo;
import com.dorrevio.itembank.model.ScoreResponse;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.util.ToastUtil;

public class ShopOrderResultFragment extends BaseFragment implements View.OnClickListener{
    private TextView payTitleView;
    private TextView payTextView;
    private TextView payAllTextView;
    private Button orderButton;
    private Button buyButton;
    /**
     * 1 and 2 mark the two payment layouts and every other value, including the default 0, the
     * exchange layout; it is assigned in getTitle, not in initData.
     */
    private int payType = 0;
    public static final String TYPE_TAG = "type_tag";
    public static final String ORDER_INFO = "order_info";
    private OrderInfo orderInfo;
    private String shopName = "";
    private ImageView posterView;

    /**
     * Turns the share dialog's outcome into toasts; each result callback returns early when the
     * fragment is no longer usable, since sharing can finish after this screen has gone.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            platform.getName();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (isFragmentUnavailable()) return;
            ToastUtil.showToast(getActivity(), platform.getName() + getString(R.string.share_success));
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (isFragmentUnavailable()) return;
            ToastUtil.showToast(getActivity(), platform.getName() + getString(R.string.share_fail));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (isFragmentUnavailable()) return;
            ToastUtil.showToast(getActivity(), getString(R.string.share_cancel));
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shoporder_result;
    }

    @Override
    protected String getTitle() {
         // getArguments() must be non-null here, and for types 1 and 2 ORDER_INFO must hold an
         // OrderInfo, or the next lines throw.
         payType = getArguments().getInt(TYPE_TAG);
        if (payType == 1 || payType == 2) {
            orderInfo = (OrderInfo) getArguments().getSerializable(ORDER_INFO);
            // Sets the paystatus of this deserialized order instance to "2"; only this local
            // object is changed here.
            orderInfo.setPaystatus("2");
            return getString(R.string.pay_result);
        }else{
            shopName = getArguments().getString("shopname");
            return getString(R.string.exchange_result);
        }
    }

    @Override
    protected void initData() {
        // Type 1 names the bought class, type 2 shows the order's score, and the exchange case
        // hides the buy button, leaving only the order-list button.
        if (payType == 1){
            payTitleView.setText(getString(R.string.pay_success));
            payTextView.setText(String.format(getString(R.string.get_exercises),orderInfo.getClassname()));
            buyButton.setText(getString(R.string.check_exercises));
        }else if (payType == 2){
            payTitleView.setText(getString(R.string.pay_success));
            payTextView.setText(String.format(getString(R.string.paytext),orderInfo.getScore()));
            buyButton.setText(getString(R.string.continue_hung));
        }else {
            payTitleView.setText(getString(R.string.exchange_success));
            payTextView.setText(String.format(getString(R.string.get_goods),shopName));
            buyButton.setVisibility(View.GONE);
        }
        // Runs for every type, so a logged-out user is sent to login as soon as the screen opens.
        fetchPayScore();
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        payTitleView = (TextView) view.findViewById(R.id.paytitle);
        payTextView = (TextView) view.findViewById(R.id.paytext);
        payAllTextView = (TextView) view.findViewById(R.id.payalltext);
        orderButton = (Button) view.findViewById(R.id.order);
        buyButton = (Button) view.findViewById(R.id.buy);
        posterView = (ImageView) view.findViewById(R.id.poster);
        // Passes height 6 and width 15, so the poster keeps a 6:15 ratio across the screen width.
        adjustImageSize(getActivity(),posterView,6,15);
    }

    @Override
    protected void initListeners() {
        orderButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        posterView.setOnClickListener(this);
    }

    @Override
    protected void initExtras() {
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.order:
                Bundle arg = new Bundle();
                // Forwards the same type so the order list opens on the kind of order just
                // completed.
                arg.putInt(TYPE_TAG,payType);
                CreateFragmentActivity.startFragment(getActivity(), ShopOrderListFragment.class, arg);
                break;
            case R.id.buy:
                if (payType == 1) {
                    Intent intent = new Intent();
                    // Sends the "ACTION_TWO" broadcast to any registered receiver before closing;
                    // type 2 only closes, and exchanges have no visible buy button.
                    intent.setAction("ACTION_TWO");
                    getActivity().sendBroadcast(intent);
                    getActivity().finish();
                }else if (payType == 2){
                    getActivity().finish();
                }
                break;
            case R.id.poster:
                fetchShareLink();
                break;
        }
    }

    /**
     * Empty until an invite-code request returns 200; onPermissionGranted shares whatever value it
     * holds at that moment.
     */
    String shareUrl = "";

    /**
     * Needs a logged-in user, whose first login field is sent as the id. On a 200 reply the result
     * is put into the share URL's "a" parameter and permissions are requested. Any other code
     * shows the result text as a toast.
     */
    private void fetchShareLink() {
        String user[] = AppInstance.getInstance().getLoginInfo();
        if (user.length == 0) {
            requireLogin();
            return;
        }
        Response.Listener<ErrorRespone> shareInfoRespone = new Response.Listener<ErrorRespone>() {
            @Override
            public void onResponse(ErrorRespone response) {
                if (isFragmentUnavailable()) return;
                if (response.getResultCode() == 200) {
                    shareUrl = "https://share.quizapp.example/tkshare.html?a="+response.getResult();
                    requestPermissionsIfNeeded(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            getString(R.string.phone_state_permission_not_write));
                } else {
                    ToastUtil.showToast(getActivity(), response.getResult());
                }
            }
        };
        AppInstance.getInstance().getApi().getInviteCode(user[0], shareInfoRespone, errorListener);
    }

    /**
     * Fills the total-score line on a 200 reply; other codes leave that line unchanged and show
     * nothing, while transport failures go to the inherited errorListener.
     */
    private void fetchPayScore() {
        String user[] = AppInstance.getInstance().getLoginInfo();
        if (user.length == 0) {
            requireLogin();
            return;
        }
        Response.Listener<ScoreResponse> payScoreRespone = new Response.Listener<ScoreResponse>() {
            @Override
            public void onResponse(ScoreResponse response) {
                if (isFragmentUnavailable()) return;
                if (response.getResultCode() == 200) {
                    payAllTextView.setText(String.format(getResources().getString(R.string.payalltext),
                            String.valueOf(response.getScore())));
                }
            }
        };
        AppInstance.getInstance().getApi().getScore(user[0], payScoreRespone, errorListener);
    }

    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();
        shareWeb(shareUrl,getString(R.string.share_title)
                ,"",getString(R.string.share_des));
    }

    /**
     * Builds a web link with the app icon as thumbnail and offers four targets: QQ, Qzone, WeChat
     * and WeChat Moments. Results come back through shareListener.
     */
    public void shareWeb(String url, String title, String summary, String description) {
        UMImage thumb =  new UMImage(getActivity(), R.mipmap.icon);
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(thumb);
        web.setDescription(description);
        new ShareAction(getActivity()).withMedia(web)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener)
                .open();
    }

    private void adjustImageSize(Context context,View view,int height,int width){     //调整图像大小
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = AppUtils.getScreenWidth(context) - AppUtils.dpToPx(getActivity(),40.0F);
        // Divides before multiplying, so the remainder is lost: for 990 px available, 990/15 = 66
        // and 66*6 gives a height of 396.
        params.height = (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(getActivity(),40.0F))/width*height;
        view.setLayoutParams(params);
    }
}
