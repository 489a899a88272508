/*
 * Shows one of two HTML pages of a VideoInfo in a WebView with pull-to-refresh, and turns taps on
 * "tel:" links into a call request, asking for CALL_PHONE at runtime on Android M and newer.
 * newInstance packs the VideoInfo and a 0/1 page selector into the arguments, and initViews reads
 * them, loads the page and wires the refresh and scroll listeners. The WebView client stores each
 * tapped URL in the url field. checkCallPermission, the permission callback and dialPhone all read
 * that field, so it must be set before any of them runs.
 */
package com.dorrevio.itembank.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.model.VideoInfo;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.widget.DefWebView;
import com.dorrevio.itembank.widget.VerticalRefreshLayout;

public class ClassDetailFragment extends BaseFragment {
    public static final String DETAIL_OR_NOTICE_KEY = "detailOrNotice";
    private VerticalRefreshLayout refreshLayout;
    private DefWebView webView;
    private VideoInfo videoInfo;
    private String url;
    /**
     * Page selector from the arguments: 0 loads list_html and 1 loads bencandy_html. Any other
     * value loads nothing, on first show or on refresh.
     */
    private int detailOrNotice=0;

    /**
     * 检查拨打电话的权限
     */
    @SuppressLint("NewApi")
    private void checkCallPermission() {
        // 检查权限，当没有权限的时候会返回PackageManager.PERMISSION_DENIED
        int hasPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
        // 判断是否被授权，未授权则发起授权
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            // 是否需要提示用户权限用途
            if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                // Shown when the user has refused before. OK asks again; Cancel closes the dialog,
                // and no call is made.
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.phone_state))
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 再次执行权限请求
                                requestPhonePermission();
                            }
                        })
                        .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            } else {
                // 直接请求权限
                requestPhonePermission();
            }
        }else {
            // Permission is already held, so the stored tel: URL is opened at once.
            dialPhone();
        }
    }

    /**
     * 请求电话权限
     */
    private void requestPhonePermission() {
        // Request code 14 must match the check in onRequestPermissionsResult, or the result is
        // ignored and nothing is dialed.
        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 14);
    }
    private void dialPhone() {
        // Opens whatever URL shouldOverrideUrlLoading stored last, so it is only meaningful after
        // a tel: link has been tapped. ACTION_VIEW hands the tel: URI to the system's handler for
        // it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.url));
        getActivity().startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableToolbarPadding();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Dials only for this fragment's request code and a first result of GRANTED. A denial, or
        // an empty result array from a cancelled request, leaves without dialing.
        if (requestCode == 14) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                dialPhone();
            }
        }
    }

    @Override
    protected void initData() {
}
    @Override
    protected void initListeners() {

    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_class_detail;
    }

    @Override
    protected String getTitle() {
        return "";
    }

    public static  ClassDetailFragment newInstance(VideoInfo videoInfo,int detailOrNotice){
        Bundle  bundle=new Bundle();
        bundle.putInt(DETAIL_OR_NOTICE_KEY,detailOrNotice);
        bundle.putSerializable("videoInfo",videoInfo);
        ClassDetailFragment classDetailFragment=new ClassDetailFragment();
        classDetailFragment.setArguments(bundle);
        return classDetailFragment;

    }
    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        // Requires the arguments bundle built by newInstance, with the VideoInfo under "videoInfo"
        // and the selector under DETAIL_OR_NOTICE_KEY.
        this.videoInfo = (VideoInfo) getArguments().getSerializable("videoInfo");
        detailOrNotice=getArguments().getInt(DETAIL_OR_NOTICE_KEY);
        refreshLayout = (VerticalRefreshLayout) rootView.findViewById(R.id.vertical_refresh);
        webView = (DefWebView) rootView.findViewById(R.id.defwebview);
        webView.setWebViewClient(new DetailWebViewClient());
        AppUtils.configureWebView(webView);
        // The same 0/1 choice is repeated in the refresh listener below, so both paths always load
        // the same page.
        if(detailOrNotice==0){
            webView.loadUrl(videoInfo.getList_html());
        }else if(detailOrNotice==1){
            webView.loadUrl(videoInfo.getBencandy_html());
        }
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if(detailOrNotice==0){
                    webView.loadUrl(videoInfo.getList_html());
                }else if(detailOrNotice==1){
                    webView.loadUrl(videoInfo.getBencandy_html());
                }
                // loadUrl returns before the page loads, so message 2 clears the spinner as soon
                // as the reload starts, not when it ends.
                refreshHandler.sendEmptyMessage(2);

            }
        });

        // Both branches of the first test disable refreshing. Only the later check for scrollY ==
        // 0 turns it back on, so a pull refreshes the page only while it is at its very top.
        webView.setOnCustumScrollChangeListener(new DefWebView.ScrollChangeListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                if ((webView.getContentHeight() * webView.getScale() - (webView.getHeight() + webView.getScrollY())) == 0) {
                    // 已经处于底端
                    refreshLayout.setEnabled(false);
                } else {
                    refreshLayout.setEnabled(false);
                }
                if (webView.getScrollY() == 0) {
                    refreshLayout.setEnabled(true);//已经处于顶端
                }
            }
        });


    }

    @SuppressLint("HandlerLeak")
    Handler refreshHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    private class DetailWebViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Stored before the scheme test so that dialPhone, called now or later from the
            // permission callback, reads this URL.
            ClassDetailFragment.this.url = url;
            if (url.startsWith("tel:")) {
               // Below M, CALL_PHONE is granted at install time, so no runtime check is needed.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                   checkCallPermission();
               }else {
                   dialPhone();
               }
               // Returning true keeps the WebView from trying to load the tel: URI itself. Every
               // other URL returns false and loads inside the WebView.
               return true;
           }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }
}
