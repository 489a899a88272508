/*
 * Base class for fragments hosted as pages, which builds its view once and loads data lazily.
 * onCreateView inflates and binds the layout only on its first call and then returns the cached
 * rootView. initData waits until both onActivityCreated has run and setUserVisibleHint(true) has
 * been received, and runs at most once per instance. Request failures pass through errorListener
 * and handler; server result codes 1 and 3 take the logout path. The permission flow is the same
 * as in BaseNewFragment, except the request message is passed back to the grant and deny hooks.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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

public abstract class BaseNewViewPagerFragment extends Fragment {
    protected static final String ERROR_MESSAGE_KEY = "ERRORMESSAGE";
    protected static final String ERROR_CODE_KEY = "ERRORCODE";
    public static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * Kept from the most recent requestPermissionsWithRationale call and handed to the grant and
     * deny hooks, so a subclass can tell which request answered.
     */
    private String permissionMessage;

    public LinearLayout toolbar;
    public FontTextView titleText;
    public FontTextView rightText;
    public RelativeLayout backLayout;
    public RelativeLayout rightLayout;
    /**
     * Captured in onCreate, so it stays null until the fragment has been created.
     */
    public Context activity;
    public RelativeLayout mediumLayout;
    public RelativeLayout topBar;
    public RelativeLayout toolbarContainer;
    protected int statusBarHeight;
    protected String phone;
    protected String verifyCode;
    protected PreferenceHelper prefs;
    /**
     * Cached inflated view; once it is set, later onCreateView calls skip all setup and return it.
     */
    protected View rootView;

    /**
     * Set in onActivityCreated and never cleared, so after the first view creation only visibility
     * gates initData.
     */
    protected boolean isViewCreated;
    protected boolean isUserVisible;
    /**
     * Cleared by tryInitData after initData runs, which limits initData to one call per instance.
     */
    protected boolean needInitData = true;

    /**
     * When true, the next onActivityCreated skips tryInitData and resets the flag, but initData
     * can still run on a later setUserVisibleHint(true).
     */
    protected boolean skipNextInit = false;

    protected LoadingView loadingView;
    /**
     * Unlike BaseNewFragment this handler does not hide the keyboard and has no timeout case; it
     * checks attachment separately inside each case.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (isFragmentInvalid()) return;
                    if (loadingView != null) {
                        loadingView.hide();
                    }
                    ToastUtil.showToast(BaseNewViewPagerFragment.this.getActivity(), msg.getData().getString
                            (ERROR_MESSAGE_KEY));
                    // Result codes 1 and 3 log the user out: login_status is cleared, the login
                    // screen opens and the host activity finishes. When
                    // AppInstance.shouldRedirectToLogin() is false there is no redirect and no
                    // onDataError; handleLoginExpired is called instead.
                    if (msg.getData().getInt(ERROR_CODE_KEY) == 3 || msg.getData().getInt(ERROR_CODE_KEY) == 1) {
                        if (AppInstance.shouldRedirectToLogin()) {
                            onDataError();
                            prefs.putBoolean("login_status", false);
                            CreateFragmentActivity.startFragment(getActivity(), LoginFragment.class, null);
                            getActivity().finish();
                        } else {
                            AppInstance.handleLoginExpired();
                        }
                    } else {
                        onDataError();
                    }
                    break;
                case 2:
                    if (isFragmentInvalid()) return;
                    if (loadingView != null) {
                        loadingView.hide();
                    }
                    ToastUtil.showToast(BaseNewViewPagerFragment.this.getActivity(),
                            getString(R.string.http_error));
                    onNetworkError();
                    break;
            }
        }
    };
    /**
     * Any failure that is not an ErrorRespone becomes message 2, so timeouts and missing
     * connections get the generic http_error toast.
     */
    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (isFragmentInvalid()) return;
            try {
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                msg.what = 1;
                ErrorRespone errorRespone = (ErrorRespone) error;
                // An empty result string is replaced by the generic http_error text before being
                // sent in message 1.
                if (errorRespone.getResult().equals("")) {
                    bundle.putString(ERROR_MESSAGE_KEY, getString(R.string.http_error));
                } else {
                    bundle.putString(ERROR_MESSAGE_KEY, errorRespone.getResult());
                }
                bundle.putInt(ERROR_CODE_KEY, errorRespone.getResultCode());
                msg.setData(bundle);
                handler.sendMessage(msg);
            } catch (ClassCastException e) {
                handler.sendEmptyMessage(2);
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens LoginFragment and finishes the host activity, with no toast and no attachment check.
     */
    public void redirectToLogin() {
        CreateFragmentActivity.startFragment(getActivity(), LoginFragment.class, null);
        getActivity().finish();
    }

    /**
     * Get the layout id of this fragment.
     *
     * @return The layout id.
     */
    protected abstract int getLayoutId();

    /**
     * Get the title of the fragment.
     *
     * @return The title text.
     */
    protected abstract String getTitleText();

    /**
     * Init Params of the fragment.
     */
    protected abstract void initData();

    /**
     * Init Views of the fragment.
     */
    protected abstract void initViews(LayoutInflater inflater, @Nullable ViewGroup container, View view);

    /**
     * Init listeners of the fragment.
     */
    protected abstract void initListeners();

    /**
     * Work to be done when permission request is accepted.
     */
    public void onPermissionGranted(String permissionMessage) {
    }

    /**
     * Work to be done when permission request is denied.
     */
    public void onPermissionDenied(String permissionMessage) {
    }

    /**
     * DO NOT need to be override unless you know what you want to do.
     * Do things about Loading UI, Error UI.etc
     */
    public void onDataError() {
    }

    /**
     * DO NOT need to be override unless you know what you want to do.
     * Do things about Loading UI, Error UI.etc
     */
    public void onNetworkError() {
    }

    protected void onHidden() {
    }

    public boolean isFragmentInvalid() {
        return getActivity() == null || !isAdded();
    }

    /**
     * Example: the first page gets setUserVisibleHint(true) before its view exists, so nothing
     * runs; then onActivityCreated sets isViewCreated and initData runs. An offscreen page passes
     * through onActivityCreated while hidden and loads only when swiped into view.
     */
    protected void tryInitData() {
        if (isViewCreated && isUserVisible && needInitData) {
            initData();
            needInitData = false;
        }
    }

    protected abstract void initExtra();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewCreated = true;
        if (skipNextInit) {
            // Negating a flag that is known to be true always sets it to false, so only one pass
            // is skipped.
            skipNextInit = !skipNextInit;
            return;
        }
        tryInitData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        // When the pager recreates the view, the cached rootView is returned, so initToolbar,
        // initViews and initListeners run once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initToolbar(rootView, getTitleText());
            AppUtils.setTransparentStatusBar(getActivity());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                statusBarHeight = AppUtils.getStatusBarHeight(getActivity());
                AppUtils.setViewFullWidthHeight(getActivity(), topBar,statusBarHeight);
            }
            // Applied before initViews, so a subclass can replace this white default there.
            setToolbarColor(R.color.white);
            prefs = AppInstance.getInstance().getPreferences();
            initViews(inflater, container, rootView);
            initListeners();
        }
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // As in BaseNewFragment, only request code 0 and the first grant result are checked.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permissionMessage);
            } else {
                onPermissionDenied(permissionMessage);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visibility hint can come before the view exists; tryInitData then waits until
        // onActivityCreated.
        if (getUserVisibleHint()) {
            isUserVisible = true;
            tryInitData();
        } else {
            isUserVisible = false;
            // Runs on every false hint, including hints that arrive before the view has been
            // created.
            onHidden();
        }
    }

    /**
     * Binds the same toolbar ids as BaseNewFragment.initToolbar and needs tv_title and rl_back in
     * the layout, because both are used as soon as they are looked up.
     */
    public void initToolbar(View view, String title) {
        toolbar = (LinearLayout) view.findViewById(R.id.toolbar);
        toolbarContainer = (RelativeLayout) view.findViewById(R.id.rl_toolbar);
        topBar = (RelativeLayout) view.findViewById(R.id.toolbar_top);
        mediumLayout = (RelativeLayout) view.findViewById(R.id.rl_medium);
        titleText = (FontTextView) view.findViewById(R.id.tv_title);
        rightText = (FontTextView) view.findViewById(R.id.tv_right);
        rightLayout = (RelativeLayout) view.findViewById(R.id.rl_right);
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
        backLayout = (RelativeLayout) view.findViewById(R.id.rl_back);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((android.view.inputmethod.InputMethodManager)
                        getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(titleText.getWindowToken(), android.view.inputmethod.InputMethodManager.HIDE_NOT_ALWAYS);
                getActivity().finish();
            }
        });
    }

    /**
     * Uses BaseNewFragment.ToolbarType, which is reachable here only because both classes share a
     * package.
     */
    public void setToolbarVisibility(BaseNewFragment.ToolbarType type, int visibility) {
        switch (type) {
            case ALL:
                toolbar.setVisibility(visibility);
                break;
            case TOP:
                topBar.setVisibility(visibility);
                break;
            case BOTTOM:
                toolbarContainer.setVisibility(visibility);
                break;
            default:
                break;
        }
    }

    public void setToolbarColor(int id) {
        toolbar.setBackgroundColor(getResources().getColor(id));
    }

    /**
     * Checks only perms[0]; when it is already granted onPermissionGranted runs with the message
     * and no request is made.
     */
    public void requestPermissionsWithRationale(final String[] perms, String message) {
        permissionMessage = message;
        if (ContextCompat.checkSelfPermission(getActivity(), perms[0]) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(perms[0])) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(message)
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doRequestPermissions(perms);
                            }
                        })
                        .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener
                                () {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onPermissionDenied(permissionMessage);
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the rationale dialog without choosing a button also counts as
                        // a denial, so every path out of the dialog reaches one of the hooks.
                        onPermissionDenied(permissionMessage);
                    }
                }).show();
            } else {
                doRequestPermissions(perms);
            }
        } else {
            onPermissionGranted(permissionMessage);
        }
    }

    private void doRequestPermissions(String[] perms) {
        requestPermissions(perms, PERMISSION_REQUEST_CODE);
    }
}
