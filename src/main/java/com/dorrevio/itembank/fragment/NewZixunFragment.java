/*
 * Displays one news article in a WebView and lets the reader refresh it, like it and share it.
 * newInstance packs the article and its list position into the arguments. initViews unpacks them,
 * loads the article URL, and wires the refresh layout, the like and share buttons, a back-key
 * handler and a JavaScript bridge. Links stay inside the WebView except tel: links, which pass a
 * CALL_PHONE permission check before an ACTION_VIEW intent is built from pendingUrl. Sharing waits
 * for the storage permission request to succeed, then opens the Umeng share panel, whose outcome
 * is reported by shareListener.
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
 * Shows one news article from a ZixunClassResult.ZixunList in a WebView, with pull-to-refresh, a hit
 * count with a like toggle, and sharing.
 */
public class NewZixunFragment extends BaseFragment {
    public static final String ARG_WEBDATA = "webdata";
    public static final String ARG_POSITION = "position";
    private VerticalRefreshLayout refreshLayout;
    private LinearLayout bottomBar;
    private TextView hitsText;
    private ImageView likeButton;
    private ImageView shareButton;

    private DefWebView webView;
    // 最近一次点击的链接地址
    private String pendingUrl;

    private ZixunClassResult.ZixunList article;
    private int position = 0;
    /**
     * Set by enableCustomStart and only reported back by isUsingCustomStart.
     */
    private boolean usingCustomStart = false;
    /**
     * Each new instance starts unliked, and the state is not saved anywhere.
     */
    private boolean liked = false;
    /**
     * Parsed from the article's hits string when it is non-empty; each tap of the like toggle
     * moves it by one.
     */
    private int hitCount = 0;

    /**
     * Message 2 is posted by onRefresh right after the reload starts, so the spinner stops on the
     * next main-looper pass rather than when the page has finished loading.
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
        return getString(R.string.zixun);

    }

    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();
        // Sharing starts here, once the storage permissions asked for by the share button are
        // granted. article must already have been set by initViews.
        share(article.getUrl(), article.getTitle(), "http://f1.sharesdk.cn/imgs/2014/02/26/owWpLZo_638x960.jpg", article.getTitle());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zixuninfro_fragment;
    }

    /**
     * The arguments carry the article, which must be Serializable, and its list position. initViews
     * reads both, so instances have to be created through this method.
     */
    public static NewZixunFragment newInstance(ZixunClassResult.ZixunList data, int position) {

        Bundle args = new Bundle();
        args.putSerializable(ARG_WEBDATA, data);
        args.putInt(ARG_POSITION, position);
        NewZixunFragment fragment = new NewZixunFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void initViews(LayoutInflater inflater, View view) {

        //封装webview
        webView = (DefWebView) view.findViewById(R.id.webviews);
        bottomBar = (LinearLayout) view.findViewById(R.id.ll_bottom);
        hitsText = (TextView) view.findViewById(R.id.hits);
        likeButton = (ImageView) view.findViewById(R.id.imageview);
        shareButton = (ImageView) view.findViewById(R.id.img_share);
        //下拉刷新
        refreshLayout = (VerticalRefreshLayout) view.findViewById(R.id.swipe_container2);
        //重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
        webView.setWebViewClient(new UrlOverrideClient());
        // configureWebView runs before the loadUrl below, so its settings already apply to the
        // first page.
        AppUtils.configureWebView(webView);
        // Page scripts reach JsBridge through the global object named AndroidWebView; only its
        // methods annotated with @JavascriptInterface are callable.
        webView.addJavascriptInterface(new JsBridge(getActivity()), "AndroidWebView");
        //监听返回键
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back first walks the WebView's own history; returning false when there is none
                // lets the key go on to the host activity.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });
        //获取数据源
        article = (ZixunClassResult.ZixunList) getArguments().getSerializable(ARG_WEBDATA);
        position = getArguments().getInt(ARG_POSITION);
        // hits is shown exactly as received, before it is parsed further down.
        hitsText.setText(article.getHits());
        //显示WebPage
        webView.loadUrl(article.getUrl());

        //刷新
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Reloads the article's own URL, not the current page, so after links were
                // followed inside the view a refresh returns to the article.
                webView.loadUrl(article.getUrl());
                refreshHandler.sendEmptyMessage(2);

            }

        });
        // 仅在页面顶部时允许下拉刷新
        webView.setOnCustumScrollChangeListener(new DefWebView.ScrollChangeListener() {

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                if (webView.getContentHeight() * webView.getScale() - (webView.getHeight() + webView.getScrollY()) == 0) {
                    refreshLayout.setEnabled(false);
                } else {
                    refreshLayout.setEnabled(false);
                }
                // As a result pull-to-refresh is enabled only while the page sits at scroll offset
                // 0, so dragging down inside the article scrolls it instead.
                if (webView.getScrollY() == 0) {
                    refreshLayout.setEnabled(true);
                }
            }
        });
        // 判断赞赏数量是否有值
        if (article.getHits() != null && !article.getHits().equals("")) {
            // hits must be a decimal integer here: "12" gives hitCount 12, while other text makes
            // parseInt throw NumberFormatException. The bottom bar stays hidden when hits is null
            // or empty.
            hitCount = Integer.parseInt(article.getHits());
            bottomBar.setVisibility(View.VISIBLE);
        }
        //点击赞赏
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap sets liked and onLiked raises the count, for example from 12 to
                // 13; the second tap lowers it back to 12. The count is kept only in this
                // fragment, and no request is sent.
                if (!liked) {
                    liked = !liked;
                    likeButton.setImageResource(R.drawable.zan_selected);
                    onLiked();
                } else {
                    liked = !liked;
                    hitCount--;
                    likeButton.setImageResource(R.drawable.zan_normal);
                    hitsText.setText(String.valueOf(hitCount));
                }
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

    private void onLiked() {
        // Raises the shown count by one; the unlike branch of the click listener undoes it.
        hitCount++;
        hitsText.setText(String.valueOf(hitCount));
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

    public boolean isUsingCustomStart() {
        return usingCustomStart;
    }

    /**
     * Moves the refresh spinner's start below the top of the page.
     */
    public void enableCustomStart() {
        // Must run after initViews, because refreshLayout is only assigned there.
        usingCustomStart = true;
        // With scale false the spinner is not scaled; it moves from 0 to 64 dp, which is converted
        // to pixels for the device density.
        refreshLayout.setProgressViewOffset(false, 0, AppUtils.dpToPx(getActivity(), 64.0F));
    }

    // 调用页面中的js方法
    public void callJsShowInfo(View view) {
        // Calls the page's showInfoFromJava function through a javascript: URL, which has an
        // effect only if the loaded page defines that function.
        webView.loadUrl("javascript:showInfoFromJava('" + "123" + "')");
    }

    //自定义Web Client
    private class UrlOverrideClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Remembered for openInBrowser, which may run later, after a permission dialog has
            // been answered.
            pendingUrl = url;
            // 如果是拨打电话的Link，需要先申请权限
            if (url.startsWith("tel:")) {
                // 判断系统的OS版本号是否大于23。因为小于23的版本不需要专门申请权限。
                if (Build.VERSION.SDK_INT >= 23) {
                    // From API 23 on, CALL_PHONE is a runtime permission, so it is checked before
                    // the link is handed on.
                    checkCallPermission();
                } else {
                    openInBrowser();
                }
                // Returning true keeps the WebView from loading the tel: URL itself; returning
                // false below lets it load every other link in place.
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
    private class JsBridge {
        private Context hostContext;

        public JsBridge(Context context) {
            // This is the activity the bridge was created with in initViews.
            this.hostContext = context;
        }

        /**
         * Page scripts call this with a string, which is shown as a toast in the host activity's
         * context.
         */
        @JavascriptInterface
        public void showInfoFromJs(String name) {
            ToastUtil.showToast(hostContext, name);
        }
    }

    // 检查拨打电话权限
    @SuppressLint("NewApi")
    private void checkCallPermission() {
        // 如果没有拨打电话权限，则动态申请权限
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Shown when the user has refused before: OK asks again, while Cancel only closes the
            // dialog and nothing is opened.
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
        // 14 is the request code that onRequestPermissionsResult checks; requesting through the
        // fragment delivers the result back to this fragment.
        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 14);
    }

    // 外部浏览器打开
    private void openInBrowser() {
        // ACTION_VIEW on the pending tel: URL hands the number to the system dialer.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pendingUrl));
        getActivity().startActivity(intent);
    }

    //销毁缓存
    @Override
    public void onDestroy() {
        // clearCache(true) also removes cached files on disk; the WebView is unusable after
        // destroy, so these calls come last.
        webView.clearCache(true);
        webView.destroy();
        super.onDestroy();
    }

    // 权限申请结果
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant continues to the link; a denial, or an empty result from an interrupted
        // request, leaves it unopened.
        if (requestCode == 14 && grantResults.length > 0 && grantResults[0] ==
                PackageManager.PERMISSION_GRANTED) {
            openInBrowser();
        }
    }
    //*************************************分享*****************************************//

    private UMShareListener shareListener = new UMShareListener() {

        // Only reads the platform name, so the user gets no feedback when sharing starts.
        @Override

        public void onStart(SHARE_MEDIA platform) {

            //分享开始的回调

            platform.getName();

        }

        @Override

        public void onResult(SHARE_MEDIA platform) {
            // Share callbacks can arrive after the fragment has left its activity, and this check
            // keeps getActivity and getString from being used then.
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

    public void share(String shareurl, String title, String shareImgurl, String content) {
        // The thumbnail is the bundled share_icon drawable, and the description repeats the title.
        UMImage image = new UMImage(getActivity(), R.drawable.share_icon);//资源文件
        UMWeb web = new UMWeb(shareurl);
        web.setTitle(title);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(title);//描述
        // The panel offers only the six listed platforms, and every outcome goes to shareListener.
        new ShareAction(getActivity()).withMedia(web)
                .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.DINGTALK)
                .setCallback(shareListener)
                .open();
    }

}
