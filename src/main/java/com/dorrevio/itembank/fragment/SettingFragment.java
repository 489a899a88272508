/*
 * Shows the settings screen: a Wi‑Fi switch saved in appSettings, the installed version with an
 * update badge, and entries for changing the password, checking for updates, logging out and
 * opening two web documents. initViews binds the views, initData fills them from the package info
 * and stored settings, and initListeners sends every click to onClick. An update check sends the
 * installed versionCode to the API. A newer server version opens VersionDialogFragment, whose
 * result comes back through onActivityResult with this fragment as target. On downloadResultCode
 * it starts DownLoadService with the package URL. checkUpdate reads versionCode, which initData
 * sets, so the check relies on initData having run.
 */
package com.dorrevio.itembank.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Response;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.http.ItemBankApi;
import com.dorrevio.itembank.model.CheckUpdate;
import com.dorrevio.itembank.service.DownLoadService;
import com.dorrevio.itembank.util.ClickGuard;
import com.dorrevio.itembank.util.ToastUtil;

/**
 * 设置界面
 *
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Request code given to the version dialog through setTargetFragment; onActivityResult only
     * reacts when this same code comes back.
     */
    private static final int downloadRequestCode = 2;
    /**
     * Public so the dialog can send it as the result code that starts a download; any other result
     * code is ignored.
     */
    public static final int downloadResultCode = 1002;
    /**
     * Stays -1 until initData reads the package info. If that lookup fails, checkUpdate sends -1
     * and any server version above it opens the dialog.
     */
    private int versionCode = -1;
    private RelativeLayout modifyPasswordLayout;
    private Switch wifiSwitch;
    private RelativeLayout checkUpdateLayout;
    private TextView updateIconView;

    private TextView versionText;
    private Button logoutButton;
    private TextView protocolView;
    private TextView policyView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void initData() {
        // Restores the stored Wi‑Fi play preference. Whether this write also reaches the switch
        // listener depends on whether that listener is attached yet.
        wifiSwitch.setChecked(appSettings.getBoolean("wifiplay"));
        try {
            // 获取packagemanager的实例
            if (getActivity() != null && isAdded()) {
                PackageManager packageManager = getActivity().getPackageManager();
                // getPackageName()是当前应用的包名，0代表不附加额外标志
                PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
                String version = packInfo.versionName;
                versionText.setText("V" + version);

                versionCode = packInfo.versionCode;
                // The badge shows only when the installed code is strictly lower than the latest
                // code stored in settings. For example, installed 12 against stored 13 shows it,
                // and 13 against 13 hides it.
                if (versionCode < appSettings.getInt("LATESTVERSIONCODE")) {
                    updateIconView.setVisibility(View.VISIBLE);
                } else {
                    updateIconView.setVisibility(View.GONE);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListeners() {
        modifyPasswordLayout.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        protocolView.setOnClickListener(this);
        policyView.setOnClickListener(this);
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each toggle is written straight to settings, so no separate save step exists.
                appSettings.putBoolean("wifiplay", isChecked);
            }
        });
    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected String getTitle(){
        return getString(R.string.setting);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        modifyPasswordLayout = (RelativeLayout) view.findViewById(R.id.modifyPassword);
        wifiSwitch = (Switch) view.findViewById(R.id.wifiWatch);
        checkUpdateLayout = (RelativeLayout) view.findViewById(R.id.check_update);
        updateIconView = (TextView) view.findViewById(R.id.setting_update_icon);
        versionText = (TextView) view.findViewById(R.id.version);
        logoutButton = (Button) view.findViewById(R.id.loginOut);
        protocolView = (TextView) view.findViewById(R.id.protocol);
        policyView = (TextView) view.findViewById(R.id.policy);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_update:     // 检查更新
                checkUpdate();
                break;
            case R.id.modifyPassword:  // 修改密码
                CreateFragmentActivity.startFragment(getActivity(),
                        ModifyPasswordFragment.class, null);
                break;
            case R.id.loginOut:         //退出登陆
                // Logout clears the stored login flag first, then broadcasts action_login_out so
                // registered receivers can react, and finally closes the hosting activity.
                appSettings.putBoolean("login_status", false);
                Intent intent = new Intent();
                intent.setAction("action_login_out");
                getActivity().sendBroadcast(intent);
                getActivity().finish();
                break;
            case R.id.protocol:
                // Opening is skipped when ClickGuard reports a rapid repeat click, so a double tap
                // does not open two pages.
                if (!ClickGuard.isFastClick()) {
                    Bundle bundle = new Bundle();
                    // The document URL is passed under "webdata" for ProtocolFragment.
                    bundle.putSerializable("webdata", ItemBankApi.TK_AGREEMENT_URL);
                    CreateFragmentActivity.startFragment(getActivity(), ProtocolFragment.class, bundle);
                }
                break;
            case R.id.policy:
                if (!ClickGuard.isFastClick()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("webdata", ItemBankApi.PRIVACY_POLICY_URL);
                    CreateFragmentActivity.startFragment(getActivity(), ProtocolFragment.class, bundle);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns without effect when the fragment is detached. Otherwise it hands the URL to
     * DownLoadService under "apkUrl", so the download runs in the service rather than in this
     * fragment.
     */
    private void startDownload(String url) {
        if (getActivity() == null || !isAdded()) {
            return;
        }

        Intent intent = new Intent(getActivity(), DownLoadService.class);
        intent.putExtra("apkUrl", url);
        getActivity().startService(intent);
    }

    /**
     * Only a strictly higher server versioncode opens the dialog, with its cancel button shown. An
     * equal or lower code, or any non-200 result, shows the same already-latest toast. For
     * example, with 12 installed, server 13 opens the dialog and server 12 or 11 shows the toast.
     */
    public void checkUpdate() {
        Response.Listener<CheckUpdate> checkUpdateListener = new Response.Listener<CheckUpdate>() {
            @Override
            public void onResponse(CheckUpdate checkUpdate) {
                // The response may arrive after the fragment is detached; returning here avoids
                // using getActivity() or resources at that point.
                if (isFragmentUnavailable()) {
                    return;
                }

                if (checkUpdate.getResultcode() == 200) {
                    if (checkUpdate.getVersioncode() == versionCode) {
                        ToastUtil.showToast(getActivity(), getString(R.string.islast));
                    } else if (checkUpdate.getVersioncode() > versionCode) {
                        showVersionDialog(checkUpdate, true);
                    } else {
                        ToastUtil.showToast(getActivity(), getString(R.string.islast));
                    }
                } else {
                    ToastUtil.showToast(getActivity(), getString(R.string.islast));
                }
            }
        };

        // Request failures go to the inherited errorListener.
        AppInstance.getInstance().getApi().checkUpdate(versionCode, checkUpdateListener, errorListener);
    }

    /**
     * The dialog title is formatted from the server's version name.
     */
    private void showVersionDialog(CheckUpdate checkUpdate, boolean isShowCancelButton) {
        VersionDialogFragment versionDialgFragment = VersionDialogFragment.newInstance(
                String.format(getString(R.string.title_newversion), checkUpdate.getVersionname()),
                checkUpdate, isShowCancelButton);

        // Targeting this fragment with downloadRequestCode is what sends the dialog's result into
        // onActivityResult below.
        versionDialgFragment.setTargetFragment(this, downloadRequestCode);
        // Not cancelable, so the back key and outside taps cannot dismiss it; only its own buttons
        // close it.
        versionDialgFragment.setCancelable(false);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

        fragmentTransaction.add(versionDialgFragment, "VersionDialog.ALERTDIALOG");
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state; in that case the transaction is not restored later.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The CheckUpdate returned under "downloadurl" supplies the package URL. The download
        // starts only when resultCode equals downloadResultCode.
        if (requestCode == downloadRequestCode) {
            CheckUpdate download = (CheckUpdate) data.getSerializableExtra("downloadurl");
            if (resultCode == downloadResultCode) {
                startDownload(download.getUrl());
            }
        }

    }
}
