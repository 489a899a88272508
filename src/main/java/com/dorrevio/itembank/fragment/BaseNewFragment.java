/*
 * Base class for full-screen fragments that inflate a subclass layout, bind a shared toolbar and
 * route Volley request failures to toasts and overridable hooks. onCreateView runs the setup steps
 * in a fixed order: toolbar binding, status-bar sizing, white toolbar background, preferences,
 * then the subclass hooks initViews, initListeners, initData and loadData. Failed requests go to
 * errorListener, which turns them into Handler messages 1 (server error), 2 (HTTP error) or 3
 * (timeout or no connection), and handler then shows feedback. Permission requests go through
 * requestPermissionsWithRationale, and every outcome ends in onPermissionGranted or
 * onPermissionDenied.
 */
package com.dorrevio.itembank.fragment;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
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

public abstract class BaseNewFragment extends Fragment {
    /**
     * Request code for permission check.
     */
    public static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * Bundle keys written by errorListener and read back by handler for message 1.
     */
    protected static final String ERROR_MESSAGE_KEY = "ERRORMESSAGE";
    protected static final String ERROR_CODE_KEY = "ERRORCODE";
    /**
     * Assigned in onCreateView before initViews, so subclasses can use it from initViews onward;
     * it is null before the view is created.
     */
    protected PreferenceHelper prefs;
    public LinearLayout toolbar;
    public FontTextView titleText;
    public FontTextView rightText;
    public RelativeLayout backLayout;
    public RelativeLayout rightLayout;
    public RelativeLayout mediumLayout;
    public RelativeLayout topBar;
    public RelativeLayout toolbarContainer;
    /**
     * Stays 0 below KitKat, because it is only measured inside the KITKAT check in onCreateView.
     */
    protected int statusBarHeight;
    protected LoadingView loadingView;
    private OnBackKeyListener keyListener;
    private String[] permissions;
    /**
     * Read only when a server error carries code 204; both values are then forwarded as the
     * "phone" and "verifyCode" extras to LoginBindingFragment, and are null unless a subclass sets
     * them.
     */
    protected String phone;
    protected String verifyCode;

    /**
     * Receives the what codes 1, 2 and 3 that errorListener sends, so the toast and hook calls run
     * through this Handler rather than directly in the error callback.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The code below calls getActivity() and getString(), which need an attached fragment,
            // so messages that arrive after detach are dropped.
            if (isFragmentInvalid()) {
                return;
            }

            // The soft keyboard is hidden for every message code, before the switch, so no error
            // path leaves it on screen.
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager manager = (InputMethodManager) getActivity()
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            switch (msg.what) {
                case 1:
                    if (loadingView != null) {
                        loadingView.hide();
                    }

                    // Code 204 opens the binding screen instead of showing an error; for example
                    // an ErrorRespone with result "bind" and code 204 shows no toast and calls no
                    // onDataError.
                    if (msg.getData().getInt(ERROR_CODE_KEY) == 204) {
                        Bundle extras = new Bundle();
                        extras.putString("phone", phone);
                        extras.putString("verifyCode", verifyCode);
                        CreateFragmentActivity.startFragment(
                                getActivity(), LoginBindingFragment.class,
                                extras);
                    } else {
                        ToastUtil.showToast(BaseNewFragment.this.getActivity(),
                                msg.getData().getString(ERROR_MESSAGE_KEY));
                        // onDataError runs only for non-204 server errors, after the toast.
                        onDataError();
                    }
                    break;
                // Code 2 is a generic failure and code 3 a timeout; both end in onNetworkError,
                // but with different toast text.
                case 2:
                    ToastUtil.showToast(BaseNewFragment.this.getActivity(),
                            getString(R.string.http_error));
                    if (loadingView != null) {
                        loadingView.hide();
                    }
                    onNetworkError();
                    break;
                case 3:
                    ToastUtil.showToast(BaseNewFragment.this.getActivity(),
                            getString(R.string.http_timeout));
                    if (loadingView != null) {
                        loadingView.hide();
                    }
                    onNetworkError();
                    break;
            }
        }
    };
    /**
     * Turns a Volley failure into a handler message: ErrorRespone instances become message 1
     * carrying text and result code, and any other VolleyError becomes message 2 or 3 by its type.
     */
    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (isFragmentInvalid()) return;
            try {
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                msg.what = 1;
                // Only ErrorRespone errors pass this cast; other VolleyError types throw
                // ClassCastException and are sorted in the catch block.
                ErrorRespone errorRespone = (ErrorRespone) error;
                // An empty result string falls back to the generic http_error text, so the toast
                // never shows an empty string.
                if (!errorRespone.getResult().equals("")) {
                    bundle.putString(ERROR_MESSAGE_KEY, errorRespone.getResult());
                } else {
                    bundle.putString(ERROR_MESSAGE_KEY, getString(R.string.http_error));
                }
                bundle.putInt(ERROR_CODE_KEY, errorRespone.getResultCode());
                msg.setData(bundle);
                handler.sendMessage(msg);
            } catch (ClassCastException e) {
                if (error instanceof TimeoutError) {
                    handler.sendEmptyMessage(3);
                } else if (error instanceof NoConnectionError) {
                    // A missing connection is sent as code 3 as well, so it shows the same timeout
                    // text as a TimeoutError.
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(2);
                }
                e.printStackTrace();
            }
        }
    };

    public void setToolbarBackground(int id) {

        // The argument is a color resource id, not a color value; getColor resolves it before it
        // is applied.
        toolbar.setBackgroundColor(getResources().getColor(id));
    }

    /**
     * Shows the please-login toast and opens LoginFragment, but leaves the host activity running;
     * it does nothing while the fragment is detached.
     */
    public void redirectToLogin() {
        if (isFragmentInvalid()) return;
        ToastUtil.showToast(getActivity(), getString(R.string.pleaselogin));
        CreateFragmentActivity.startFragment(getActivity(), LoginFragment.class, null);
    }

    /**
     * True whenever there is no host activity or the fragment is not added; callbacks check this
     * before touching the activity.
     */
    public boolean isFragmentInvalid() {
        return getActivity() == null || !isAdded();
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
    protected abstract void initViews(LayoutInflater inflater, View view);

    /**
     * Init listeners of the fragment.
     */
    protected abstract void initListeners();

    /**
     * Load data of the fragment.
     */
    protected abstract void loadData();

    /**
     * Work to be done when permission request is accepted.
     */
    public void onPermissionGranted() {
    }

    /**
     * Work to be done when permission request is denied.
     */
    public void onPermissionDenied() {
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(getLayoutId(), container, false);
        // Must run before initViews because it assigns the toolbar fields that subclasses and
        // setToolbarBackground use.
        initToolbar(view, getTitleText());
        AppUtils.setTransparentStatusBar(getActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = AppUtils.getStatusBarHeight(getActivity());
            AppUtils.setViewFullWidthHeight(getActivity(), topBar,statusBarHeight);
        }
        // Set before initViews, so a subclass that changes the toolbar color there overrides this
        // white default.
        setToolbarBackground(R.color.white);
        prefs = AppInstance.getInstance().getPreferences();
        initViews(inflater, view);
        initListeners();
        // initData runs after views and listeners exist, and loadData runs last, each time a view
        // is created.
        initData();
        loadData();
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 is handled, and only the first grant result decides, so a
        // multi-permission request counts as granted when just its first permission is.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted();
            } else {
                onPermissionDenied();
            }
        }
    }

    /**
     * Holds a single listener; a later call replaces the previous one.
     */
    public void setKeyListener(OnBackKeyListener listener) {
        keyListener = listener;
    }

    /**
     * Every layout from getLayoutId must contain these ids. tv_title and rl_back are used at once,
     * so a layout without them throws NullPointerException here. The back button hides the
     * keyboard and finishes the whole host activity.
     */
    public void initToolbar(View view, String title) {
        toolbar = (LinearLayout) view.findViewById(R.id.toolbar);
        toolbarContainer = (RelativeLayout) view.findViewById(R.id.rl_toolbar);
        topBar = (RelativeLayout) view.findViewById(R.id.toolbar_top);
        mediumLayout = (RelativeLayout) view.findViewById(R.id.rl_medium);
        rightText = (FontTextView) view.findViewById(R.id.tv_right);
        rightLayout = (RelativeLayout) view.findViewById(R.id.rl_right);
        titleText = (FontTextView) view.findViewById(R.id.tv_title);
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
        backLayout = (RelativeLayout) view.findViewById(R.id.rl_back);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((android.view.inputmethod.InputMethodManager)
                        getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(titleText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                getActivity().finish();
            }
        });

    }

    /**
     * ALL acts on the whole toolbar, TOP on the status-bar spacer and BOTTOM on the bar below it.
     */
    public void setToolbarVisibility(ToolbarType type, int visibility) {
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

    /**
     * Shows the text action and hides rightLayout, so the two right-side controls never show
     * together; rightText is returned for further styling.
     */
    public FontTextView setRightAction(String title, View.OnClickListener listener) {
        rightText.setVisibility(View.VISIBLE);
        rightLayout.setVisibility(View.GONE);
        rightText.setText(title);
        rightText.setOnClickListener(listener);
        return rightText;
    }

    public void setTitleColor(int id) {
        titleText.setTextColor(getResources().getColor(id));
    }

    public void setTitle(String text) {
        titleText.setText(text);
    }

    /**
     * perms must hold at least one element, and only perms[0] is checked: when it is already
     * granted onPermissionGranted runs at once and nothing is requested.
     */
    public void requestPermissionsWithRationale(final String[] perms, String message) {
        permissions = perms;
        if (ContextCompat.checkSelfPermission(getActivity(), perms[0]) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, the request waits for OK in a dialog showing the message;
            // Cancel reports a denial without asking the system.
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
                                onPermissionDenied();
                            }
                        })
                        .show();
            } else {
                doRequestPermissions(perms);
            }
        } else {
            onPermissionGranted();
        }
    }

    private void doRequestPermissions(String[] perms) {
        requestPermissions(perms, PERMISSION_REQUEST_CODE);
    }

    /**
     * Returns true only when the key is BACK, a listener is set and that listener returns true;
     * otherwise false.
     */
    public boolean dispatchBackKey(int keyCode, KeyEvent event) {
        boolean res = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && keyListener != null) {
            res = keyListener.onBackKey(keyCode, event);
        }
        return res;
    }

    /**
     * Package-private and also used by BaseNewViewPagerFragment in the same package.
     */
    enum ToolbarType {
        TOP, BOTTOM, ALL
    }

    public interface OnBackKeyListener {
        boolean onBackKey(int keyCode, KeyEvent event);
    }

}
