/*
 * Base for the app's screens: onCreateView inflates the layout, wires a shared toolbar, sizes it
 * for the status bar, then calls the hooks initViews, initListeners, initData and initExtras in
 * that order. Volley failures reaching errorListener become messages for messageHandler: what 1
 * carries an ErrorRespone's message and code, and what 2 marks any other error. The handler hides
 * the loading view, then opens LoginBindingFragment for code 204, or toasts and calls
 * onRequestError or onHttpError. A permission helper routes results under REQUEST_CODE_PERMISSION
 * to onPermissionGranted or onPermissionDenied, and handleKeyDown hands back presses to an
 * optional BackKeyListener.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

public abstract class BaseFragment extends Fragment {
    /**
     * Bundle keys shared by errorListener, which writes them, and messageHandler, which reads
     * them.
     */
    protected static final String KEY_ERROR_MESSAGE = "ERRORMESSAGE";
    protected static final String KEY_ERROR_CODE = "ERRORCODE";

    public static final int REQUEST_CODE_PERMISSION = 0;
    public RelativeLayout toolbar;
    public FontTextView titleView;
    public FontTextView menuView;
    public ImageView backButton;//返回键
    public ImageView rightImage;
    protected LoadingView loadingView;//加载进度框
    protected PreferenceHelper appSettings;
    private String[] pendingPermissions;
    /**
     * Passed on to LoginBindingFragment when a 204 error arrives; they are null unless set before
     * then.
     */
    protected String phoneNumber;
    protected String verifyCode;

    private BackKeyListener backKeyListener;
    private RelativeLayout toolbarLayout;
    /**
     * Read in onCreateView and initToolbar, so it must be changed before the view is created to
     * affect the layout.
     */
    private boolean toolbarPaddingEnabled = true;//true 时显示标题栏并计入其高度
    /**
     * Returns 0 until the layout pass has measured rl_toolbar.
     */
    public int getToolbarHeight() {
        return toolbarLayout.getHeight();
    }

    public RelativeLayout getToolbar() {
        return toolbar;
    }

    public void hideBackButton() {
        backButton.setVisibility(View.GONE);
    }

    /**
     * 隐藏按钮
     */
    public void dismissBackButton() {
        backButton.setVisibility(View.GONE);
    }

    public void disableToolbarPadding() {
        toolbarPaddingEnabled = false;
    }

    /**
     * Hides only the toolbar view; rl_toolbar keeps its current visibility.
     */
    public void hideToolbar() {
        toolbarPaddingEnabled = false;
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Does nothing once the fragment is detached; otherwise it prompts and opens LoginFragment.
     */
    public void requireLogin() {
        if (isFragmentUnavailable()) {
            return;
        }
        ToastUtil.showToast(getActivity(), getString(R.string.pleaselogin));
        CreateFragmentActivity.startFragment(getActivity(), LoginFragment.class, null);
    }

    /**
     * Built with no explicit Looper, so it runs on the looper of the thread that constructs the
     * fragment.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The fragment may be detached by the time the message is handled, so getActivity
            // could be null below.
            if (isFragmentUnavailable()) {
                return;
            }
            // Hides the soft keyboard of the focused view before showing any error.
            View view = getActivity().getCurrentFocus();//对异常退出的焦点处理
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(
                        view.getWindowToken(), 0);
            }

            switch (msg.what) {
                case 1:
                    if (loadingView != null) {//如果加载框不为空 关闭
                        loadingView.hide();
                    }
                    // getInt yields 0 when the code is absent.
                    int resultCode = msg.getData().getInt(KEY_ERROR_CODE);//返回码
                    // Code 204 is not toasted; it opens LoginBindingFragment with the current
                    // phone number and verify code.
                    if (resultCode == 204) {//需要手机验证
                        Bundle data = new Bundle();
                        data.putString("phone", phoneNumber);
                        data.putString("verifyCode", verifyCode);
                        //跳转到登录绑定界面
                        CreateFragmentActivity.startFragment(getActivity(),
                                LoginBindingFragment.class, data);
                    } else {
                        ToastUtil.showToast(getActivity(), msg.getData().getString(KEY_ERROR_MESSAGE));//提示错误
                        onRequestError();
                    }
                    break;
                // Sent only when the Volley error was not an ErrorRespone.
                case 2:
                    ToastUtil.showToast(getActivity(),
                            getString(R.string.http_error));
                    if (loadingView != null) {
                        loadingView.hide();
                    }
                    onHttpError();
                    break;
            }
        }

    };

    /**
     * Empty hooks that subclasses override to react after the handler has hidden the loading view
     * and shown the toast.
     */
    public void onHttpError() {

    }

    public void onRequestError() {

    }

    /**
     * Posts to messageHandler instead of handling the error inline, so all error UI goes through
     * one path.
     */
    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (isFragmentUnavailable()) {
                return;
            }
            Message msg;
            Bundle b;
            try {
                msg = Message.obtain();
                b = new Bundle();
                msg.what = 1;
                // Any VolleyError that is not an ErrorRespone throws ClassCastException here and
                // is reported as message 2.
                ErrorRespone errorRespone = (ErrorRespone) error;
                // An empty server message is replaced with the generic http_error text.
                if (!errorRespone.getResult().equals("")) {
                    b.putString(KEY_ERROR_MESSAGE, errorRespone.getResult());
                } else {
                    b.putString(KEY_ERROR_MESSAGE, getString(R.string.http_error));
                }
                b.putInt(KEY_ERROR_CODE, errorRespone.getResultCode());
                msg.setData(b);
                messageHandler.sendMessage(msg);
            } catch (ClassCastException e) {
                messageHandler.sendEmptyMessage(2);
                e.printStackTrace();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getTitle runs inside initToolbar before any init hook, so subclasses can prepare data
        // there.
        View view = inflater.inflate(getLayoutId(), container, false);//加载布局
        initToolbar(view, getTitle(), 0);//初始化toolbar
        AppUtils.setTransparentStatusBar(getActivity());
        // On KitKat and later the toolbar grows to cover the status bar: if getStatusBarHeight
        // returns 50 and dpToPx returns 96, the height is 146, or 50 with padding disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int allHeight = AppUtils.getStatusBarHeight(getActivity());
            if (toolbarPaddingEnabled) {
                allHeight += AppUtils.dpToPx(getActivity(), 48.0F);
            }
            AppUtils.setViewFullWidthHeight(getActivity(), this.getToolbar(), allHeight);
        }
        // Every screen starts with a white toolbar; subclasses recolor it in their hooks.
        setToolbarColor(R.color.white);
        // Set before the hooks so they can use appSettings.
        appSettings = AppInstance.getInstance().getPreferences();
        initViews(inflater, view);//初始化抽象方法view
        initListeners();//初始化监听
        initData();//初始化界面
        initExtras();//初始化
        return view;//返回view
    }

    protected abstract void initViews(LayoutInflater inflater, View contentView);

    protected abstract int getLayoutId();

    protected abstract String getTitle();

    protected abstract void initData();

    protected abstract void initListeners();

    protected abstract void initExtras();

//权限

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked: results [GRANTED, DENIED] still call
        // onPermissionGranted.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted();
                } else {
                    onPermissionDenied();
                }
                break;
        }
    }

    public void onPermissionGranted() {
    }

    public void onPermissionDenied() {
    }

    public void onFragmentShown() {
    }

    public void setBackIcon() {
        backButton.setImageResource(R.drawable.ic_new_vod_back_normal);
    }

    public void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }

    public void enableToolbarPadding() {
        toolbarPaddingEnabled = true;
    }

    /**
     * Unlike hideToolbar, this also restores rl_toolbar.
     */
    public void showToolbar() {
        toolbarPaddingEnabled = true;
        toolbar.setVisibility(View.VISIBLE);
        toolbarLayout.setVisibility(View.VISIBLE);
    }

    public void setBackKeyListener(BackKeyListener backKeyListener) {
        this.backKeyListener = backKeyListener;
    }

    /**
     * Takes a color resource id, not a color value.
     */
    public void setToolbarColor(int color) {
        toolbar.setBackgroundColor(getResources().getColor(color));//设置背景颜色
    }


    /**
     * Must run before any toolbar, title, menu or back-button accessor is used, because it assigns
     * those fields.
     */
    public void initToolbar(View parentView, String currentTitle, int id) {
        toolbar = (RelativeLayout) parentView.findViewById(R.id.toolbar);
        toolbarLayout = (RelativeLayout) parentView.findViewById(R.id.rl_toolbar);
        titleView = (FontTextView) parentView.findViewById(R.id.tv_toolbar);
        menuView = (FontTextView) parentView.findViewById(R.id.mymenu);
        rightImage = (ImageView) parentView.findViewById(R.id.image);

        titleView.setText(currentTitle);
        titleView.setVisibility(View.VISIBLE);
        backButton = (ImageView) parentView.findViewById(R.id.img_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(titleView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // Back finishes the whole hosting activity, not just this fragment.
                getActivity().finish();//销毁当前Activity
            }
        });
        // With padding disabled, the rl_toolbar container is removed from the layout.
        if (!toolbarPaddingEnabled) {
            toolbarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the menu view so the caller can style it further.
     */
    public TextView setMenu(String menuTitle, View.OnClickListener listener) {
        menuView.setVisibility(View.VISIBLE);
        menuView.setText(menuTitle);
        menuView.setOnClickListener(listener);
        return menuView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public void setRightImageListener(View.OnClickListener listener) {
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setOnClickListener(listener);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(this.getResources().getColor(color));//设置色值
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Only the first permission decides the flow: if it is already granted, onPermissionGranted
     * runs and none of the others are requested. If Android says a rationale should be shown, a
     * dialog with the given message asks first; OK requests the permissions, and Cancel calls
     * onPermissionDenied.
     */
    public void requestPermissionsIfNeeded(final String[] perissions, String message) {
        pendingPermissions = perissions;
        if (ContextCompat.checkSelfPermission(getActivity(), perissions[0]) != PackageManager.PERMISSION_GRANTED) {//返回对应APP的PERMISSION GRANTED 已经被允许； PERMISSION DENIED 被禁止
            if (shouldShowRequestPermissionRationale(perissions[0])) {
                new AlertDialog.Builder(getActivity()).setMessage(message)
                        .setPositiveButton(getString(android.R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestPermissionsNow(perissions);
                                    }
                                }).setNegativeButton(getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onPermissionDenied();
                            }
                        }).show();
            } else {
                requestPermissionsNow(perissions);
            }
        } else {
            onPermissionGranted();
        }
    }

    private void requestPermissionsNow(String[] permissions) {
        requestPermissions(permissions, REQUEST_CODE_PERMISSION);
    }


    /**
     * Returns false for keys other than back, or when no listener is set, so the caller keeps its
     * default handling.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyListener != null) {//判断是否退键
            return backKeyListener.onKey(keyCode, event);
        }
        return false;
    }

    /**
     * True when the fragment has no activity or is not added; the async callbacks above check this
     * before touching the UI.
     */
    public boolean isFragmentUnavailable() {
        return getActivity() == null || !isAdded();
    }


    public interface BackKeyListener {
        boolean onKey(int keyCode, KeyEvent event);
    }
}
