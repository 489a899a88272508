/*
 * Shows a web page whose address arrives as the "webdata" argument and picks the toolbar title
 * from that address; an empty address opens the agreement page with an Agree menu. Links load
 * inside the same view, except tel: links, which go through the CALL_PHONE runtime permission
 * before being handed to an ACTION_VIEW intent. Page script can call a bridge registered as
 * AndroidWebView to show toasts, the back key walks the page history, and pull-to-refresh reloads
 * the current address. pendingUrl ties the link handler, the permission dialog, the permission
 * result and openInBrowser together, because the permission step finishes asynchronously.
 */
package com.dorrevio.itembank.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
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
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.http.ItemBankApi;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.widget.DefWebView;
import com.dorrevio.itembank.widget.VerticalRefreshLayout;

public class ZiXunInforFragment extends BaseFragment {

    /**
     * Key that newInstance writes the address under and getTitle reads it back from.
     */
    public static final String ARG_WEBDATA = "webdata";
    private DefWebView webView;
    // 最近一次点击的链接地址
    private String pendingUrl;
    private VerticalRefreshLayout refreshLayout;

    /**
     * Address actually loaded; getTitle sets it from the argument and initViews may swap it, and
     * refresh reloads whatever it holds.
     */
    private String url;

    /**
     * Message 2 stops the refresh spinner; it is posted straight after loadUrl, so the spinner
     * stops when the reload is requested, not when the page finishes.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 2:
                    refreshLayout.setRefreshing(false);
                    break;
            }
        }
    };

    @Override
    protected String getTitle() {
        // url is assigned here, and initViews reads it, so getTitle must run before
        // initViews. equals also requires the argument to be non-null.
        url = getArguments().getString(ARG_WEBDATA);
        // Checked in order: agreement file under the app base URL, the empty string, the news text
        // URL, then the general title; for example "" gives the user_protocol title and initViews
        // then loads APP_AGREEMENT_URL.
        if (url.equals(ItemBankApi.APP_BASE_URL + "agreement.html")) {
            return getString(R.string.recharge_agreement);
        } else if (url.equals("")) {
            return getString(R.string.user_protocol);
        } else if (url.equals(ItemBankApi.NEWS_TEXT_URL)) {
            return getString(R.string.about_kyj);
        } else {
            return getString(R.string.zixun);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.zixuninfro_fragment;
    }


    public static ZiXunInforFragment newInstance(String url) {

        Bundle args = new Bundle();
        // Stored with putSerializable, yet getString reads it back because the stored value is a
        // String.
        args.putSerializable(ARG_WEBDATA, url);

        ZiXunInforFragment fragment = new ZiXunInforFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void initViews(LayoutInflater inflater, View view) {

        // In the empty-address mode the back button is hidden and the Agree menu finishes the
        // whole hosting activity.
        if (url.equals("")) {
            hideBackButton();
            setMenu(getString(R.string.agree), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            // The empty address stands for the user agreement, which is what this title names.
            url = ItemBankApi.APP_AGREEMENT_URL;
        }
        //封装webview
        webView = (DefWebView) view.findViewById(R.id.webviews);

        //下拉刷新
        refreshLayout = (VerticalRefreshLayout) view.findViewById(R.id.swipe_container2);
        //重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
        webView.setWebViewClient(new InfoUrlClient());
        AppUtils.configureWebView(webView);
        // Methods of InfoJsBridge marked @JavascriptInterface become callable from page script as
        // AndroidWebView.showInfoFromJs(text).
        webView.addJavascriptInterface(new InfoJsBridge(getActivity()), "AndroidWebView");
        //监听返回键
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed only while the page has history; returning false lets the host
                // handle it otherwise.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });
        //显示WebPage
        webView.loadUrl(url);

        //刷新
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Reloads the url field, so in the empty-address mode it reloads the agreement
                // page.
                webView.loadUrl(url);
                refreshHandler.sendEmptyMessage(2);

            }

        });
        // 仅在页面顶部时允许下拉刷新
        webView.setOnCustumScrollChangeListener(new DefWebView.ScrollChangeListener() {

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Net effect: every scroll change disables the swipe, and it is turned back on
                // only when scrollY is 0, e.g. off at scrollY 40 and on again at 0.
                if (webView.getContentHeight() * webView.getScale() - (webView.getHeight() + webView.getScrollY()) == 0) {
                    refreshLayout.setEnabled(false);
                } else {
                    refreshLayout.setEnabled(false);
                }
                if (webView.getScrollY() == 0) {
                    refreshLayout.setEnabled(true);
                }
            }
        });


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

    // 调用页面中的js方法
    public void callJsShowInfo(View view) {
        // Runs the page's showInfoFromJava function with the fixed text "123"; the page must
        // define that function.
        webView.loadUrl("javascript:showInfoFromJava('" + "123" + "')");
    }

    //自定义Web Client
    private class InfoUrlClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Saved because, when permission must be asked, the link is opened later from the
            // dialog or the permission result.
            pendingUrl = url;
            // 如果是拨打电话的Link，需要先申请权限
            if (url.startsWith("tel:")) {
                // 判断系统的OS版本号是否大于23。因为小于23的版本不需要专门申请权限。
                if (Build.VERSION.SDK_INT >= 23) {
                    checkCallPermission();
                } else {
                    openInBrowser();
                }
                // Returning true keeps the WebView from loading tel: itself; returning false for
                // other links lets it load them in place.
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
        }
    }

    // 与js交互时用到的方法，在js里直接调用的
    private class InfoJsBridge {
        private Context hostContext;

        public InfoJsBridge(Context context) {
            this.hostContext = context;
        }

        @JavascriptInterface
        public void showInfoFromJs(String name) {
            // Shows the text the script passed, using the activity supplied when the bridge was
            // built.
            Toast.makeText(hostContext, name, Toast.LENGTH_SHORT).show();
        }
    }

    // 检查拨打电话权限
    @SuppressLint("NewApi")
    private void checkCallPermission() {
        // 如果没有拨打电话权限，则动态申请权限
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, an explanatory dialog comes first; Cancel does nothing, so
            // the link is not opened.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.phone_state))
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPhonePermission();
                            }
                        })
                        .setNegativeButton(getString(android.R.string.cancel), new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            } else {
                requestPhonePermission();
            }
        } else {
            // 已有拨打电话权限，则直接拨打电话
            openInBrowser();
        }
    }

    // 申请电话权限
    private void requestPhonePermission() {
        // Request code 14 must match the check in onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 14);
    }

    // 外部浏览器打开
    private void openInBrowser() {
        // Hands the saved URI to whichever app handles ACTION_VIEW for it; below API 23 this runs
        // with no permission step.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pendingUrl));
        getActivity().startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. The webView field is still set, and passing true also clears
        // the app-wide disk cache. destroy then frees the page and its script bridge.
        webView.clearCache(true);
        webView.destroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The link opens only when the first, and only, requested permission is granted; a denial
        // or empty results do nothing.
        if (requestCode == 14 && grantResults.length > 0 && grantResults[0] ==
                PackageManager.PERMISSION_GRANTED) {
            openInBrowser();
        }
    }


}
