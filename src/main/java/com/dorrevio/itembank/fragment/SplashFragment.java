/*
 * Startup screen that requires a one-time agreement, then permissions, then a version check and an
 * optional automatic login before opening MainActivity. The preference "COME" set to "1" records
 * that the agreement was accepted; without it the protocol dialog appears. Its agree button stores
 * the flag and requests phone-state and storage permissions. onPermissionGranted runs
 * checkVersion, which compares the server's version and minimum code with the installed
 * versionCode and any ignored version. If needed it shows VersionDialogFragment, whose choice
 * comes back through onActivityResult. Denied permissions, request errors and missing saved
 * credentials all end in goToMain, which opens the main screen after 2 seconds.
 */
package com.dorrevio.itembank.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.activity.MainActivity;
import com.dorrevio.itembank.model.CheckUpdate;
import com.dorrevio.itembank.model.LoginResponse;
import com.dorrevio.itembank.model.UserInfo;
import com.dorrevio.itembank.service.DownLoadService;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.util.ClickGuard;
import com.dorrevio.itembank.util.PreferenceHelper;
import com.dorrevio.itembank.util.ToastUtil;
import com.dorrevio.itembank.widget.CustomDialog;

public class SplashFragment extends BaseFragment {
    private ImageView splashView;
    private ImageView topImageView;
    /**
     * Installed version code; it stays 0 if the package lookup fails, and it is both sent to the
     * server and compared with the reply.
     */
    private int versionCode;
    public static final String EXTRA_DOWNLOAD_URL = "downloadurl";
    /**
     * Request code the version dialog reports to; 1001 to 1003 below come back as its result
     * codes, not as request codes.
     */
    private static final int REQUEST_UPDATE = 2;
    public static final int REQUEST_DOWNLOAD_AND_EXIT = 1001;
    public static final int REQUEST_DOWNLOAD = 1002;
    public static final int REQUEST_IGNORE_VERSION = 1003;
    public static final String EXTRA_IGNORE_VERSION = "VersionDialog.IGNORE";
    private CustomDialog prompDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected void initData() {
        // Runtime permissions exist only from API 23, so earlier versions go straight to the
        // granted path once the agreement is accepted.
        if (Build.VERSION.SDK_INT >= 23) {
            // "1" is written only by the dialog's agree button, so a user who agreed before skips
            // the dialog and goes straight to the permission request.
            if ("1".equals(PreferenceHelper.getInstance().getString("COME"))){
                requestPermissionsIfNeeded(new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        getString(R.string.phone_state_permission_not_granted));
            }else {
                showProtocolDialog();
            }
        } else if ("1".equals(PreferenceHelper.getInstance().getString("COME"))) {
            onPermissionGranted();
        } else {
            showProtocolDialog();
        }
    }

    /**
     * The dialog cannot be cancelled: its cancel button finishes the activity, and its agree
     * button stores the flag and requests permissions. Two clickable spans over the bracketed
     * titles open the agreement and privacy pages.
     */
    private void showProtocolDialog() {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_protocol,null);
        TextView noticeText = (TextView) dialogView.findViewById(R.id.textView);
        TextView linksText = (TextView) dialogView.findViewById(R.id.textView2);
        Button cancel = (Button) dialogView.findViewById(R.id.button);
        Button enter = (Button) dialogView.findViewById(R.id.button2);

        noticeText.setText("请你审慎阅读、充分理解\"服务协议\"和\"隐私政策\"各条款，我们需要手机你的设备信息等个人信息。你可以在\"设置\"中查看、变更、删除个人信息并管理您的授权。");
        //定义一个SpannableStringBuilder对象，后面所有的文字设置都基于该对象
        SpannableStringBuilder sb = new SpannableStringBuilder("你可阅读《服务协议》和《隐私政策》了解详细信息。如你同意，请点击\"同意\"开始接受我们的服务。");
        //设置部份文字点击事件
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (!ClickGuard.isFastClick()) {
                    Bundle bundle = new Bundle();
                    String web = "https://www.quizapp.example/down/tkagreements.html";
                    bundle.putSerializable("webdata", web);
                    CreateFragmentActivity.startFragment(getActivity(), ProtocolFragment.class, bundle);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#50C954"));
                //去除下划线
                ds.setUnderlineText(false);
            }
        };
        // Offsets are hard-coded: 4 to 10 covers the first bracketed title including its 《》 marks,
        // and 11 to 17 covers the second, so changing the sentence needs new offsets.
        sb.setSpan(agreementSpan, 4, 4 + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (!ClickGuard.isFastClick()) {
                    Bundle bundle = new Bundle();
                    String web = "https://www.quizapp.example/down/tkPrivacypolicy.html";
                    bundle.putSerializable("webdata", web);
                    CreateFragmentActivity.startFragment(getActivity(), ProtocolFragment.class, bundle);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#50C954"));
                //去除下划线
                ds.setUnderlineText(false);
            }
        };
        sb.setSpan(privacySpan, 11, 11 + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what delivers taps to the ClickableSpans; the transparent
        // highlight hides the pressed-state background.
        linksText.setMovementMethod(LinkMovementMethod.getInstance());
        linksText.setHighlightColor(Color.TRANSPARENT);
        linksText.setText(sb);

        int width = AppUtils.getScreenWidth(getActivity()) - AppUtils.dpToPx(getActivity(),60.0F);
        int height = WindowManager.LayoutParams.WRAP_CONTENT;

        AlertDialog alertDialog =
                new AlertDialog.Builder(getActivity()).create();
        // The dialog is shown first, and then its window is made transparent, sized to the screen
        // width minus 60 dp and given the custom view, replacing the default alert layout.
        alertDialog.show();
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = width;
        params.height = height;
        window.setAttributes(params);
        window.setContentView(dialogView);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                getActivity().finish();
            }
        });
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before permissions are requested, so onPermissionGranted sees
                // it and goes on to checkVersion.
                PreferenceHelper.getInstance().putString("COME","1");
                alertDialog.dismiss();
                requestPermissionsIfNeeded(new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        getString(R.string.phone_state_permission_not_granted));
            }
        });
    }

    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();
        // The returned device id is discarded here.
        AppUtils.getUdid(getActivity());
        if ("1".equals(PreferenceHelper.getInstance().getString("COME"))) {
            checkVersion();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For REQUEST_UPDATE the returned Intent must be non-null and carry the CheckUpdate, or
        // the cast and the calls below throw.
        if (requestCode == REQUEST_UPDATE) {
            final CheckUpdate update = (CheckUpdate) data.getSerializableExtra(EXTRA_DOWNLOAD_URL);
            switch (resultCode) {
                // Starts the download, then closes the app after 2 seconds without checking login.
                case REQUEST_DOWNLOAD_AND_EXIT:
                    startDownload(update.getUrl());
                    ToastUtil.showToast(getActivity(), getString(R.string.downing_file));
                    splashView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isFragmentUnavailable()) return;
                            getActivity().finish();
                        }
                    }, 2000);
                    break;
                case REQUEST_IGNORE_VERSION:
                    boolean ignore = data.getBooleanExtra(EXTRA_IGNORE_VERSION, false);
                    if (ignore) {
                        // Stores the offered version so later checks skip it: with 57 ignored, a
                        // server version of 57 goes straight to login and 58 prompts again.
                        appSettings.putInt("apkCodeIgnore", update.getVersioncode());
                    }
                    checkLogin();
                    break;
                case REQUEST_DOWNLOAD:
                    // The download runs in the service while startup continues with the login
                    // check.
                    startDownload(update.getUrl());
                    checkLogin();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableToolbarPadding();
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        splashView = (ImageView) view.findViewById(R.id.img);
        topImageView = (ImageView) view.findViewById(R.id.img_top);

        int heights = AppUtils.getScreenHeight(getActivity());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topImageView.getLayoutParams();
        // Multiplies before dividing to keep precision: a 1920 px screen gives 1920*268/1334 = 385
        // px.
        layoutParams.topMargin = heights * 268 / 1334;
        topImageView.setLayoutParams(layoutParams);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initExtras() {
    }

    @Override
    public void onPermissionDenied() {
        super.onPermissionDenied();
        // Denied permissions skip the version check and login and go straight to the main screen.
        goToMain();
    }

    @Override
    public void onRequestError() {
        // A refused update check or login does not hold up startup either.
        goToMain();
    }

    /**
     * Like onRequestError, this does not call super and only moves on to the main screen.
     */
    @Override
    public void onHttpError() {
        goToMain();
    }

    /**
     * The ignore check comes first, so an ignored version is skipped even when it is below the
     * minimum. Otherwise, with version 10 installed: a mincode of 12 shows a dialog that cannot be
     * dismissed; a mincode of 8 with a version of 11 shows an optional one; a version of 10 goes
     * to login.
     */
    public void checkVersion() {
        PackageManager pm = getActivity().getPackageManager();
        try {
            if (isFragmentUnavailable()) return;
            PackageInfo pinf = pm.getPackageInfo(getActivity().getPackageName(), 0);
            versionCode = pinf.versionCode;
            appSettings.putInt("VERSIONCODE", versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Response.Listener<CheckUpdate> updateResponse = new Response.Listener<CheckUpdate>() {
            @Override
            public void onResponse(CheckUpdate update) {
                if (isFragmentUnavailable()) return;
                if (update.getResultcode() == 200) {

                    // Records the newest version code reported by the server on every 200 reply.
                    appSettings.putInt("LATESTVERSIONCODE", update.getVersioncode());

                    int ignoreVersion = appSettings.getInt("apkCodeIgnore");
                    if (update.getVersioncode() <= ignoreVersion) {
                        checkLogin();
                    } else {
                        if (Integer.valueOf(update.getMincode()) > versionCode) {
                            showUpdateDialog(update, false);
                        } else if (Integer.valueOf(update.getVersioncode()) > versionCode) {
                            showUpdateDialog(update, true);
                        } else {
                            checkLogin();
                        }
                    }
                } else {
                    checkLogin();
                }

            }
        };
        AppInstance.getInstance().getApi().checkUpdate(versionCode, updateResponse,errorListener);
    }

    /**
     * isCancel decides whether the dialog offers dismissal. The target fragment and REQUEST_UPDATE
     * route the user's choice to onActivityResult. commitAllowingStateLoss lets the transaction
     * commit even after the activity has saved its state.
     */
    private void showUpdateDialog(CheckUpdate update, boolean isCancel) {
        VersionDialogFragment fragment = VersionDialogFragment.newInstance(
                String.format(getString(R.string.title_newversion), update.getVersionname()), update, isCancel);
        fragment.setTargetFragment(SplashFragment.this, REQUEST_UPDATE);
        fragment.setCancelable(false);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(fragment, "VersionDialog.ALERTDIALOG");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Passes the URL to DownLoadService as "apkUrl"; nothing starts when the fragment is detached.
     */
    private void startDownload(String url) {
        if (getActivity() != null && isAdded()) {
            Intent intent = new Intent(getActivity(), DownLoadService.class);
            intent.putExtra("apkUrl", url);
            getActivity().startService(intent);
        }
    }

    /**
     * Logs in again with the saved username and password, but only when login_status is set and a
     * stored user has a non-empty password; otherwise it opens the main screen directly.
     */
    private void checkLogin() {
        if (!appSettings.getBoolean("login_status")) {
            goToMain();
            return;
        }
        UserInfo user = (UserInfo) appSettings.readObject(getActivity(), "userinfos");
        if (user == null || TextUtils.isEmpty(user.getPwd())) {
            goToMain();
            return;
        }
        Response.Listener<LoginResponse> loginRespone = new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                if (isFragmentUnavailable()) return;
                // Only a successful login opens the main screen here; a refused one arrives as an
                // error, which onRequestError sends on to the main screen.
                if (response.getResultCode() == 200) {
                    goToMain();
                }
            }
        };
        AppInstance.getInstance().getApi().login(user.getUsername(), user.getPwd(), loginRespone,errorListener);
    }

    private void goToMain() {
        if (isFragmentUnavailable()) return;
        //2秒后启动主页
        splashView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 判断当前的activity是否可用
                if (isFragmentUnavailable()) return;
                // Finishing right after starting MainActivity removes the splash screen from the
                // back stack.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        }, 2000);
    }
}
