package com.dorrevio.itembank.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.model.ZixunClassResult;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.util.ToastUtil;
import com.dorrevio.itembank.widget.DefWebView;
import com.dorrevio.itembank.widget.VerticalRefreshLayout;

/**
 * 资讯详情: shows one ZixunClassResult.ZixunList article in a WebView, with pull-to-refresh at the
 * top of the page, the hit count with a like toggle, and sharing. It is the root fragment of
 * ZiXunBackFragmentActivity.
 */
public class NewZixunFragment extends BaseFragment {
    public static final String ARG_WEBDATA = "webdata";
    public static final String ARG_POSITION = "position";
    private static final int REQUEST_CALL_PHONE = 14;

    private VerticalRefreshLayout refreshLayout;
    private LinearLayout bottomBar;
    private TextView hitsText;
    private ImageView likeButton;
    private ImageView shareButton;
    private DefWebView webView;
    // 最近一次点击的链接地址
    private String pendingUrl;

    private ZixunClassResult.ZixunList item;
    private boolean liked = false;
    private int hitCount = 0;
    private boolean usingCustomStart = false;

    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 2) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    public static NewZixunFragment newInstance(ZixunClassResult.ZixunList data, int position) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_WEBDATA, data);
        args.putInt(ARG_POSITION, position);
        NewZixunFragment fragment = new NewZixunFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.zixun);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zixuninfro_fragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        webView = (DefWebView) view.findViewById(R.id.webviews);
        bottomBar = (LinearLayout) view.findViewById(R.id.ll_bottom);
        hitsText = (TextView) view.findViewById(R.id.hits);
        likeButton = (ImageView) view.findViewById(R.id.imageview);
        shareButton = (ImageView) view.findViewById(R.id.img_share);
        refreshLayout = (VerticalRefreshLayout) view.findViewById(R.id.swipe_container2);

        item = (ZixunClassResult.ZixunList) getArguments().getSerializable(ARG_WEBDATA);

        webView.setWebViewClient(new UrlOverrideClient());
        AppUtils.configureWebView(webView);
        webView.addJavascriptInterface(new JsBridge(getActivity()), "AndroidWebView");
        //监听返回键
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });
        hitsText.setText(item.getHits());
        webView.loadUrl(item.getUrl());

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // 仅在页面顶部时允许下拉刷新
        webView.setOnCustumScrollChangeListener(new DefWebView.ScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                refreshLayout.setEnabled(webView.getScrollY() == 0);
            }
        });
        // 判断赞赏数量是否有值
        if (item.getHits() != null && !item.getHits().equals("")) {
            hitCount = Integer.parseInt(item.getHits());
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.loadUrl(item.getUrl());
                refreshHandler.sendEmptyMessage(2);
            }
        });
        //点击赞赏
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                liked = !liked;
                if (liked) {
                    hitCount++;
                    likeButton.setImageResource(R.drawable.zan_selected);
                } else {
                    hitCount--;
                    likeButton.setImageResource(R.drawable.zan_normal);
                }
                hitsText.setText(String.valueOf(hitCount));
            }
        });
        //点击分享
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享前申请存储读写权限
                String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissionsIfNeeded(permissions, getString(R.string.phone_state_permission_not_write));
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initExtras() {

    }

    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();
        share(item.getUrl(), item.getTitle());
    }

    /**
     * True once enableCustomStart has moved the refresh spinner's start position.
     */
    public boolean isUsingCustomStart() {
        return usingCustomStart;
    }

    public void enableCustomStart() {
        usingCustomStart = true;
        refreshLayout.setProgressViewOffset(false, 0, AppUtils.dpToPx(getActivity(), 64.0F));
    }

    //自定义Web Client
    private class UrlOverrideClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            pendingUrl = url;
            // 如果是拨打电话的Link，需要先申请权限
            if (url.startsWith("tel:")) {
                if (Build.VERSION.SDK_INT >= 23) {
                    checkCallPermission();
                } else {
                    openInBrowser();
                }
                return true;
            }
            return false;
        }
    }

    // 与js交互时用到的方法，在js里直接调用的
    private class JsBridge {
        private Context hostContext;

        public JsBridge(Context context) {
            this.hostContext = context;
        }

        @JavascriptInterface
        public void showInfoFromJs(String name) {
            ToastUtil.showToast(hostContext, name);
        }
    }

    // 检查拨打电话权限
    private void checkCallPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.phone_state))
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
                            }
                        })
                        .setNegativeButton(getString(android.R.string.cancel), null).show();
            } else {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
            }
        } else {
            openInBrowser();
        }
    }

    // 交给拨号界面打开
    private void openInBrowser() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pendingUrl));
        getActivity().startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CALL_PHONE && grantResults.length > 0 && grantResults[0] ==
                PackageManager.PERMISSION_GRANTED) {
            openInBrowser();
        }
    }

    @Override
    public void onDestroy() {
        webView.clearCache(true);
        super.onDestroy();
    }

    //*************************************分享*****************************************//

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (isFragmentUnavailable()) {
                return;
            }
            ToastUtil.showToast(getActivity(), platform.getName() + getString(R.string.share_success));
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (isFragmentUnavailable()) {
                return;
            }
            ToastUtil.showToast(getActivity(), platform.getName() + getString(R.string.share_fail));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (isFragmentUnavailable()) {
                return;
            }
            ToastUtil.showToast(getActivity(), getString(R.string.share_cancel));
        }
    };

    private void share(String shareUrl, String title) {
        UMImage image = new UMImage(getActivity(), R.drawable.share_icon);
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(title);
        web.setThumb(image);
        web.setDescription(title);
        new ShareAction(getActivity()).withMedia(web)
                .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.DINGTALK)
                .setCallback(shareListener)
                .open();
    }
}
