/*
 * Base for pager fragments: onCreateView builds the view once, caches rootView, sets up the
 * toolbar and status bar, loads preferences, then calls the subclass's initView and initListeners.
 * Data loading is deferred: tryInitData runs lazyInitData only once both onActivityCreated and a
 * visible hint have arrived, and needInit is still set. Volley errors pass through errorListener
 * to handler, which hides loadingView, shows a toast and routes codes 1 and 3 to login handling,
 * other codes to onLogout, and unreadable errors to onError. Toolbar flags such as
 * disableToolbarSpace and setImmersive must be set before onCreateView, e.g. in onCreate. A
 * runtime-permission helper reports back through onPermissionGranted and onPermissionDenied.
 */
package com.dorrevio.itembank.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.http.ErrorRespone;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.util.PreferenceHelper;
import com.dorrevio.itembank.util.ToastUtil;
import com.dorrevio.itembank.widget.FontTextView;
import com.dorrevio.itembank.widget.LoadingView;

/**
 * 本项目所有分页fragment基类
 */
public abstract class BaseViewPagerFragment extends Fragment {
    /**
     * Once set, onCreateView returns this same hierarchy, so initView and initListeners run once
     * per fragment instance, not once per view creation.
     */
    protected View rootView;
    /**
     * Set in onActivityCreated and never cleared here; tryInitData treats it as one of its two
     * conditions.
     */
    protected boolean viewCreated;
    /**
     * Mirrors the last setUserVisibleHint value; false also triggers onInvisible.
     */
    protected boolean userVisible;
    public Context context;
    //标题
    public FontTextView toolbarTitle;
    //右菜单
    public FontTextView menuText;
    //标题图旁边的图标
    public ImageView rightImage, backButton;
    //标题栏容器
    public RelativeLayout toolbarLayout;
    //缓存全局变量
    protected PreferenceHelper preferences;
    protected LoadingView loadingView;
    protected String pageTitle;
    protected String pageSubtitle;
    //错误返回码
    protected static final String KEY_ERROR_CODE = "ERRORCODE";
    protected static final String KEY_ERROR_MESSAGE = "ERRORMESSAGE";
    //标题栏
    private RelativeLayout toolbarRootLayout;
    /**
     * Read by initToolbar to hide the toolbar root and by onCreateView to add toolbar height, so
     * changing it after onCreateView has no effect unless hideToolbar or showToolbar is used.
     */
    private boolean showToolbar = true;
    /**
     * Cleared after lazyInitData runs. Set it back to true to allow another run on the next
     * visibility or activity-created callback.
     */
    protected boolean needInit = true;
    /**
     * onRequestPermissionsResult reacts only to this code; every request made through
     * doRequestPermissions uses it.
     */
    public static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * The last message given to requestPermissionsWithRationale, passed back to the grant or deny
     * hook when the result arrives.
     */
    private String permissionMessage;
    /**
     * When true, the next onActivityCreated skips tryInitData once and resets this to false.
     */
    protected boolean skipNextActivated = false;
    /**
     * False, the default, makes onCreateView hide the whole toolbar.
     */
    private boolean immersive = false;

    /**
     * Handler解析报错信息
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 comes from errorListener with a code and text. Codes 1 and 3 take the
                // login path; every other code calls onLogout after the toast.
                case 1:
                    if (isInvalid()) {
                        return;
                    }
                    if (loadingView != null) {
                        loadingView.hide();
                    }
                    ToastUtil.showToast(getActivity(), msg.getData().getString(KEY_ERROR_MESSAGE));
                    //处理登陆失效，重新登陆的代码
                    if (msg.getData().getInt(KEY_ERROR_CODE) == 3
                            || msg.getData().getInt(KEY_ERROR_CODE) == 1) {
                        if (AppInstance.shouldRedirectToLogin()) {
                            onLogout();
                            preferences.putBoolean("login_status", false);
                            CreateFragmentActivity.startFragment(getActivity(), LoginFragment.class, null);
                            getActivity().finish();
                        } else {
                            AppInstance.handleLoginExpired();
                        }
                        return;
                    }
                    onLogout();
                    break;
                // Message 2 means the error was not an ErrorRespone, so a generic toast is shown
                // and the subclass hook onError runs.
                case 2:
                    if (isInvalid()) {
                        return;
                    }
                    if (loadingView != null) {
                        loadingView.hide();
                    }
                    ToastUtil.showToast(getActivity(), getString(R.string.http_error));
                    onError();
                    break;
            }
        }
    };

    /**
     * 服务器原始错误信息
     */
    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (isInvalid()) {
                return;
            }
            // Only ClassCastException is caught, turning a non-ErrorRespone error into message 2;
            // the empty-text case falls back to the http_error string.
            try {
                Message m = Message.obtain();
                Bundle bundle = new Bundle();
                m.what = 1;
                ErrorRespone respone = (ErrorRespone) error;
                if (!respone.getResult().equals(""))
                    bundle.putString(KEY_ERROR_MESSAGE, respone.getResult());
                else
                    bundle.putString(KEY_ERROR_MESSAGE, getString(R.string.http_error));
                bundle.putInt(KEY_ERROR_CODE, respone.getResultCode());
                m.setData(bundle);
                handler.sendMessage(m);
            } catch (ClassCastException e) {
                handler.sendEmptyMessage(2);
                e.printStackTrace();
            }
        }
    };

    public RelativeLayout getToolbar() {
        return this.toolbarLayout;
    }

    public void hideBackButton() {
        backButton.setVisibility(View.GONE);
    }

    public void disableToolbarSpace() {
        this.showToolbar = false;
    }

    public void hideToolbar() {
        this.showToolbar = false;
        this.toolbarLayout.setVisibility(View.GONE);
    }

    public void redirectToLogin() {
        CreateFragmentActivity.startFragment(getActivity(), LoginFragment.class, null);
        getActivity().finish();
    }

    /**
     * True when there is no activity or the fragment is not added; the error paths check it before
     * calling getActivity or getString.
     */
    public boolean isInvalid() {
        return getActivity() == null || !isAdded();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        // viewCreated is already set, so a later visible hint can still run tryInitData after this
        // skip.
        if (skipNextActivated) {
            skipNextActivated = !skipNextActivated;
            return;
        }
        tryInitData();
    }

    /**
     * 初始化方法：必须先调用onActivityCreated才会执行
     */
    protected void tryInitData() {
        // lazyInitData runs once per needInit, and only when onActivityCreated has set viewCreated
        // and the pager has made the fragment visible. Whichever of the two callbacks arrives
        // second triggers it.
        if (viewCreated && userVisible && needInit) {
            lazyInitData();
            needInit = false;
        }
    }

    protected abstract void lazyInitData();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Because of the cache, the inflated view, toolbar wiring and listeners survive the pager
        // destroying and recreating the view.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initToolbar(rootView, getToolbarTitle(), R.id.toolbar);
            AppUtils.setTransparentStatusBar(getActivity());

            if (immersive) {
                // On KitKat and above the toolbar is stretched to the status bar height plus 48dp
                // when showToolbar is set. For example, a 72px status bar at density 3 gives 72 +
                // 144 = 216px.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    int height = AppUtils.getStatusBarHeight(getActivity());
                    if (showToolbar) {
                        height += AppUtils.dpToPx(getActivity(), 48.0F);
                    }
                    AppUtils.setViewFullWidthHeight(getActivity(), getToolbar(), height);
                }

            } else {
                getToolbar().setVisibility(View.GONE);
            }

            setToolbarColor(R.color.white);

            // Set before initView so subclasses can read preferences during view setup.
            preferences = AppInstance.getInstance().getPreferences();
            initView(inflater, container, rootView);
            initListeners();
        }
        return rootView;

    }

    protected abstract void initView(LayoutInflater inflater, @Nullable ViewGroup container, View view);

    public void onPermissionGranted(String message) {

    }

    public void onPermissionDenied(String message) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first result decides; with several permissions the others are not checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permissionMessage);
            } else {
                onPermissionDenied(permissionMessage);
            }
        }
    }

    public void setBackIconNormal() {
        backButton.setImageResource(R.drawable.ic_new_vod_back_normal);
    }

    protected abstract void initListeners();

    public void onLogout() {

    }

    public void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }

    public void onError() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before the view exists; tryInitData then waits until
        // onActivityCreated supplies viewCreated.
        if (getUserVisibleHint()) {
            userVisible = true;
            tryInitData();

        } else {
            userVisible = false;
            onInvisible();

        }
    }

    protected void onInvisible() {

    }

    protected abstract int getLayoutId();

    protected abstract String getToolbarTitle();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        setHasOptionsMenu(true);
    }

    protected abstract void initContent();

    public void enableToolbarSpace() {
        this.showToolbar = true;
    }

    public void showToolbar() {
        this.showToolbar = true;
        this.toolbarLayout.setVisibility(View.VISIBLE);
    }

    public void setToolbarColor(int color) {

        this.toolbarLayout.setBackgroundColor(getResources().getColor(color));
    }

    public void setTitle(String title) {
        this.toolbarTitle.setText(title);
    }

    public void setImmersive(boolean immersive) {
        this.immersive = immersive;
    }

    /**
     * 初始化顶部标题栏
     *
     * @param view
     * @param title
     */
    public void initToolbar(View view, String title, int layoutId) {

        this.toolbarLayout = (RelativeLayout) view.findViewById(layoutId);
        this.toolbarRootLayout = (RelativeLayout) view.findViewById(R.id.rl_toolbar);
        this.toolbarTitle = (FontTextView) view.findViewById(R.id.tv_toolbar);
        this.menuText = (FontTextView) view.findViewById(R.id.mymenu);
        this.rightImage = (ImageView) view.findViewById(R.id.image);
        this.toolbarTitle.setText(title);

        this.toolbarTitle.setVisibility(View.VISIBLE);

        backButton = (ImageView) view.findViewById(R.id.img_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        if (!this.showToolbar) {
            this.toolbarRootLayout.setVisibility(View.GONE);
        }
    }

    public TextView setMenuText(String text, View.OnClickListener onClickListener, int color, int textsize) {

        this.menuText.setVisibility(View.VISIBLE);
        this.menuText.setText(text);
        this.menuText.setOnClickListener(onClickListener);
        // The argument is converted from px to dp because setTextSize(float) reads its value as
        // sp.
        this.menuText.setTextSize(AppUtils.pxToDp(getActivity(), textsize));
        this.menuText.setTextColor(getResources().getColor(color));
        return this.menuText;
    }

    public int getToolbarHeight() {

        return this.toolbarLayout.getHeight();
    }

    public void setRightImageListener(View.OnClickListener onClickListener) {

        this.rightImage.setVisibility(View.VISIBLE);
        this.rightImage.setOnClickListener(onClickListener);
    }

    public void setTitleColor(int color) {

        this.toolbarTitle.setTextColor(getResources().getColor(color));
    }

    /**
     * 动态权限申请
     *
     * @param permissions       需要申请动态权限的名称
     * @param permissionMessage 弹框信息
     */
    public void requestPermissionsWithRationale(final String[] permissions, final String permissionMessage) {
        this.permissionMessage = permissionMessage;

        // Only permissions[0] is checked and used for the rationale test, but the whole array is
        // requested.
        if (ContextCompat.checkSelfPermission(getActivity(), permissions[0])
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale is shown only when Android reports it should be, typically after an
            // earlier denial. OK then requests the permissions, while Cancel or dismissing the
            // dialog reports denied.
            if (shouldShowRequestPermissionRationale(permissions[0])) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(permissionMessage)
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doRequestPermissions(permissions);
                            }
                        })
                        .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onPermissionDenied(BaseViewPagerFragment.this.permissionMessage);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                onPermissionDenied(BaseViewPagerFragment.this.permissionMessage);
                            }
                        })
                        .show();
            } else {
                doRequestPermissions(permissions);
            }

        } else {
            onPermissionGranted(this.permissionMessage);
        }
    }

    private void doRequestPermissions(String[] permissions) {
        requestPermissions(permissions, PERMISSION_REQUEST_CODE);
    }

    public void initData() {
    }

}
