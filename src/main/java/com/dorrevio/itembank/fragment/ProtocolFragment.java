/*
 * Shows a web page in a WebView inside a pull-to-refresh container. The URL comes from the
 * "webdata" argument and defaults to the app agreement. tel: links are caught in the WebViewClient
 * and opened with ACTION_VIEW; on API 23 and up this first passes a CALL_PHONE permission check,
 * and the link is kept in currentUrl until the permission result arrives. The back key moves
 * through the web history first. Pulling down reloads protocolUrl, and a handler message stops the
 * spinner. Page scripts can show toasts through a bridge registered as AndroidWebView.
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

public class ProtocolFragment extends BaseFragment {
    public static final String WEB_DATA_KEY = "webdata";

    private String protocolUrl;
    /**
     * Holds the last URL passed to shouldOverrideUrlLoading. openUrlExternally reads it, including
     * after the asynchronous permission result.
     */
    private String currentUrl;

    private DefWebView webView;
    private VerticalRefreshLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_protocol;
    }

    @Override
    protected String getTitle() {
        // protocolUrl is assigned only here, and initViews and the refresh listener load whatever
        // it holds. Without the argument the app agreement is shown. Only an exact match picks one
        // of the two agreement titles; any other URL gets the generic title.
        protocolUrl = getArguments() == null ? null : getArguments().getString(WEB_DATA_KEY);
        if (protocolUrl == null)
            protocolUrl = ItemBankApi.APP_AGREEMENT_URL;
        if (protocolUrl.equals(ItemBankApi.TK_AGREEMENT_URL))
            return getString(R.string.protocol_title1);
        if (protocolUrl.equals(ItemBankApi.PRIVACY_POLICY_URL))
            return getString(R.string.protocol_title2);
        return getString(R.string.zixun);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        webView = (DefWebView) view.findViewById(R.id.protocol_webview);
        refreshLayout = (VerticalRefreshLayout) view.findViewById(R.id.protocol_container);

        // The client is installed before loadUrl below, so tel: links on the first page are
        // already intercepted.
        webView.setWebViewClient(new ProtocolWebViewClient());

        // 配置WebView
        AppUtils.configureWebView(webView);
        // Scripts reach JsBridge under the name AndroidWebView, and only its @JavascriptInterface
        // method can be called from JavaScript.
        webView.addJavascriptInterface(new JsBridge(getActivity()), "AndroidWebView");

        webView.setOnKeyListener(new View.OnKeyListener() {//监听手机自身返回按钮事件
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {//当webview不是处于第一页面时，返回上一个页面
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(protocolUrl);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.loadUrl(protocolUrl);
                // loadUrl returns immediately, so the spinner is stopped as soon as the reload
                // starts, not when the page has finished loading.
                refreshHandler.sendEmptyMessage(2);
            }
        });

        webView.setOnCustumScrollChangeListener(new DefWebView.ScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Whatever the bottom-of-page comparison gives, refresh ends up disabled first. It
                // is turned back on only when scrollY is 0, so a pull gesture can start a refresh
                // only while the page is at its top.
                if (webView.getContentHeight()
                        * webView.getScale()
                        - (webView.getHeight() + webView.getScrollY()) == 0) {
                    refreshLayout.setEnabled(false);
                } else
                    refreshLayout.setEnabled(false);
                if (webView.getScrollY() == 0)
                    refreshLayout.setEnabled(true);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    Handler refreshHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Message 2, sent by the refresh listener, is the only one acted on; it hides the
            // refresh spinner.
            if (msg.what == 2)
                refreshLayout.setRefreshing(false);
        }
    };

    //html的跳转到本地
    private class ProtocolWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            currentUrl = url;
            // tel: links are consumed by returning true and handed to ACTION_VIEW. On API 23 and
            // up they go through the CALL_PHONE check first; older versions open them directly.
            if (url.startsWith("tel:")) {
                if (Build.VERSION.SDK_INT >= 23) {
                    checkCallPermission();
                } else {
                    openUrlExternally();
                }
                return true;
            }
            // Returning false lets the WebView load every other URL itself, so navigation stays
            // inside this screen.
            return false;
        }

    }

    @SuppressLint("NewApi")
    private void checkCallPermission() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            // When the system advises showing a rationale, a dialog explains the request first. OK
            // requests the permission; Cancel does nothing, and the link is not opened.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.phone_state))
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
                requestPhonePermission();
            }
        } else {
            openUrlExternally();
        }
    }

    private void requestPhonePermission() {
        // Request code 14 must match the check in onRequestPermissionsResult, or a grant would
        // never open the link.
        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 14);
    }

    private void openUrlExternally() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl));
        getActivity().startActivity(intent);
    }

    private class JsBridge {
        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showInfoFromJs(String msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void sendJsMessage(View view) {
        String message = "123";
        webView.loadUrl("javascript:showInfoFromJava('" + message + "')");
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
    public void onDestroy() {
        super.onDestroy();
        // Passing true also deletes the WebView's disk cache files, not only the in-memory cache.
        webView.clearCache(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because one permission was requested. An empty result
        // array, as when the request is interrupted, opens nothing.
        if (requestCode == 14 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            openUrlExternally();
    }
}
