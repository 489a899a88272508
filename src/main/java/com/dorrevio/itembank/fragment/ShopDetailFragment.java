/*
 * Shows one shop item passed in as a SignResponse.ShopResult: a looping photo banner, the price,
 * bean cost, name, spec and an HTML description in a WebView. getLayoutId reads the item from the
 * arguments. initViews sizes the banner and loads the description, and initData fills the texts
 * and the banner; both dereference shopResult. Buying submits an order through the API and, on
 * success, replaces this screen with ShopOrderFragment, passing it the new order id and item name.
 * Calling the seller goes through the CALL_PHONE permission flow, and the actual dial happens in
 * onPermissionGranted.
 */
package com.dorrevio.itembank.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.ItemBank;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.http.ItemBankApi;
import com.dorrevio.itembank.model.ShopResponse;
import com.dorrevio.itembank.model.SignResponse;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.util.ToastUtil;
import com.dorrevio.itembank.widget.DefWebView;
import com.dorrevio.itembank.widget.RoundedCornerTransform;
import com.dorrevio.itembank.widget.bannerview.BannerItemFactory;
import com.dorrevio.itembank.widget.bannerview.BannerView;
import com.dorrevio.itembank.widget.bannerview.PointIndicator;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout integralLayout;
    private Button phoneButton;
    private Button buyButton;
    private TextView priceText;
    private TextView nameText;
    private TextView specText;
    private TextView beanCountText;
    private DefWebView webView;
    private SignResponse.ShopResult shopResult;
    private BannerView bannerView;
    /**
     * Banner height is the content width divided by bannerDivisor and then multiplied by
     * bannerMultiplier. At 1 and 1 the height equals the screen width minus 50dp.
     */
    private int bannerDivisor = 1;
    private int bannerMultiplier = 1;
    /**
     * Relative photo paths from the item; each one is prefixed with UPLOAD_FILES_BASE_URL when
     * bound.
     */
    private List<String> photoUrls = new ArrayList<>();

    /**
     * Argument keys; ShopOrderFragment reads the order id and shop name with these same constants.
     */
    public static final String ARG_SHOP_KEY = "shop";
    public static final String ARG_SHOP_NAME_KEY = "shopname";
    public static final String ARG_ORDER_ID_KEY = "orderid";

    private void dialPhone(String phoneNumber) {
        // ACTION_CALL places the call directly instead of opening the dialer, which is why
        // CALL_PHONE is requested before this runs.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);
        startActivity(intent);
    }

    private void setupBanner() {
        bannerView.setAdapters(false);
        bannerView.setNesting(true, 20);
        PointIndicator indicator = (PointIndicator) bannerView.getIndicator();
        // One indicator point per photo, so the points are created from the same list that is
        // passed to setData.
        indicator.createPoints(photoUrls.size(), getActivity());
        bannerView.setData(photoUrls, new BannerItemFactory<String>() {
            @Override
            public View createView() {
                return LayoutInflater.from(getActivity()).inflate(R.layout.item_banner, null, false);
            }

            @Override
            public void bindView(View view, int i, String item) {
                // For example, the item "a.jpg" loads UPLOAD_FILES_BASE_URL followed by "a.jpg".
                String url = ItemBankApi.UPLOAD_FILES_BASE_URL + item;
                // Center-crop runs before the rounded-corner transform with radius 6, so the
                // corners are cut from the already cropped image. The loading and error drawables
                // cover slow or failed fetches.
                Glide.with(getActivity()).load(url).transform(new BitmapTransformation[]{new CenterCrop(ItemBank.getContext()), new RoundedCornerTransform(ItemBank.getContext(), 6)}).placeholder(R.drawable.loading).error(R.drawable.error)
                        .into((ImageView) view.findViewById(R.id.iv_banner));
            }
        });

        // Looping and auto-scroll start only after the data is set; onPause and onResume stop and
        // restart the scroll.
        bannerView.setLoop(true);
        bannerView.restartAutoScroll();
    }

    private void submitOrder() {
        String[] loginInfo = AppInstance.getInstance().getLoginInfo();
        // An empty login info array means no user is signed in; the order is not sent and the
        // login flow is requested instead.
        if (loginInfo.length == 0) {
            requireLogin();
            return;
        }

        Response.Listener<ShopResponse> orderListener = new Response.Listener<ShopResponse>() {
            @Override
            public void onResponse(ShopResponse shopResponse) {
                if (isFragmentUnavailable()) {
                    return;
                }

                // The server's result message is shown whatever the code, so failures are reported
                // too.
                ToastUtil.showToast(getActivity(), shopResponse.getResult());

                // Only code 200 moves on. The new order id and item name go to ShopOrderFragment,
                // and this activity finishes so the back key does not return to the detail page.
                if (shopResponse.getResultCode() == 200) {
                    Bundle bundle = new Bundle();
                    bundle.putString(ARG_ORDER_ID_KEY, shopResponse.getOrderid());
                    bundle.putString(ARG_SHOP_NAME_KEY, shopResult.getShopname());
                    CreateFragmentActivity.startFragment(getActivity(), ShopOrderFragment.class, bundle);
                    getActivity().finish();
                }
            }
        };

        // Sends the user id from loginInfo[0], the device id and the item sid; request failures go
        // to the inherited errorListener.
        AppInstance.getInstance().getApi().getShop(loginInfo[0], AppUtils.getUdid(getActivity()), shopResult.getSid(), orderListener, errorListener);
    }

    @Override
    protected int getLayoutId() {
        // initViews and initData both dereference shopResult, so they rely on this assignment
        // having run first.
        shopResult = (SignResponse.ShopResult) getArguments().getSerializable(ARG_SHOP_KEY);
        return R.layout.fragment_shopdetail;
    }

    @Override
    protected void initData() {
        if (shopResult != null) {
            // Photos are copied into the list before the banner is built from it.
            photoUrls.addAll(shopResult.getPhotourl());
            setupBanner();
        }

        String beanCount = shopResult.getSprice() + getString(R.string.bean);
        beanCountText.setText(beanCount);

        // The price gets a yuan sign and is drawn struck through by the paint flag set in
        // initViews; the bean cost is shown separately above.
        String price = "￥" + shopResult.getPrice();
        priceText.setText(price);
        nameText.setText(shopResult.getShopname());
        specText.setText(shopResult.getSpec());
    }

    @Override
    protected void initListeners() {
        phoneButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        integralLayout.setOnClickListener(this);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.goods_detail);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        beanCountText = (TextView) view.findViewById(R.id.biandou);
        priceText = (TextView) view.findViewById(R.id.money);
        webView = (DefWebView) view.findViewById(R.id.webviews);
        nameText = (TextView) view.findViewById(R.id.name);
        phoneButton = (Button) view.findViewById(R.id.phone);
        buyButton = (Button) view.findViewById(R.id.buy);
        integralLayout = (RelativeLayout) view.findViewById(R.id.integral);
        specText = (TextView) view.findViewById(R.id.standard);
        bannerView = (BannerView) view.findViewById(R.id.id_banner);
        ViewGroup.LayoutParams layoutParams = bannerView.getLayoutParams();
        // Worked example: a 1080px screen with dpToPx returning 150 for 50dp gives (1080 - 150) /
        // 1 * 1 = 930px. Integer division happens before the multiply, so a larger divisor would
        // truncate first.
        layoutParams.height = (AppUtils.getScreenWidth(getActivity()) - AppUtils.dpToPx(getActivity(), 50.0F)) / bannerDivisor * bannerMultiplier;
        bannerView.setLayoutParams(layoutParams);
        bannerView.setIndicator(new PointIndicator());

        // Strike-through is added to the paint's flags, so anti-aliasing stays on.
        priceText.getPaint().setFlags(priceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        AppUtils.configureWebView(webView);
        // The client has empty page callbacks and returns false from shouldOverrideUrlLoading, so
        // links stay inside this WebView.
        webView.setWebViewClient(new SilentWebViewClient());
        webView.loadUrl(shopResult.getDurl());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.phone:
                // Dialing waits for onPermissionGranted or onPermissionDenied, which the inherited
                // permission flow calls; the string is the rationale text.
                requestPermissionsIfNeeded(new String[]{Manifest.permission.CALL_PHONE}, getString(R.string.phone_state));
                break;
            case R.id.buy:
                submitOrder();
                break;
            case R.id.integral:
                CreateFragmentActivity.startFragment(getActivity(), JifenFragment.class, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on the inherited toolbar padding as soon as the fragment is created.
        enableToolbarPadding();
    }

    private class SilentWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false makes the WebView load each clicked URL itself instead of handing it
            // to another app.
            return false;
        }
    }

    @Override
    protected void initExtras() {

    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerView != null) {
            // Stops auto-scroll while the screen is hidden; the null check covers a pause before
            // initViews has bound the banner.
            bannerView.stopAutoScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerView != null) {
            bannerView.restartAutoScroll();
        }
    }

    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();
        // A null number shows a no-contact toast instead of dialing; any non-null number is passed
        // on to dialPhone.
        if (shopResult.getMob() == null) {
            ToastUtil.showToast(getActivity(), "暂无联系方式");
            return;
        }
        dialPhone(shopResult.getMob());
    }

    @Override
    public void onPermissionDenied() {
        super.onPermissionDenied();
        ToastUtil.showToast(getActivity(), getString(R.string.get_permission_fail));
    }
}
