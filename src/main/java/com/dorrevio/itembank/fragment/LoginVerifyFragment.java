/*
 * Sends an SMS code to the phone from the arguments and acts on the code once it is fully typed,
 * in one of two modes read from LOGIN_OR_FORGET_PASSWORD. initData requests the code as soon as
 * the screen is set up. Each successful send starts a one-second Timer that counts down on the UI
 * thread and keeps the resend link unclickable until the count runs out. In mode 0 the code goes
 * to the login endpoint, which either logs in or leads to binding; in mode 1 it is passed to
 * ForgetPasswordFragment. A contact link places a phone call.
 */
package com.dorrevio.itembank.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.activity.MainActivity;
import com.dorrevio.itembank.model.CommonResponse;
import com.dorrevio.itembank.model.LoginResponse;
import com.dorrevio.itembank.model.UserInfo;
import com.dorrevio.itembank.widget.VerificationCodeEditText;
import com.dorrevio.itembank.widget.VerificationCodeInput;

import java.util.Timer;
import java.util.TimerTask;

public class LoginVerifyFragment extends BaseFragment implements View.OnClickListener {
    public static final String LOGIN_OR_FORGET_PASSWORD = "loginOrForgetPassword";
    /**
     * Bundle key for the typed code when it is passed to ForgetPasswordFragment or
     * LoginBindingFragment.
     */
    public static final String VERIFY_CODE = "verifyCode";
    private TextView phoneLabel, getVerifyCodeView, contactView;
    private VerificationCodeEditText codeEditText;
    private String phone;
    /**
     * Owned by this fragment: replaced on each successful send, and cancelled and cleared when the
     * count runs out or in onDestroy.
     */
    private Timer countdownTimer;
    /**
     * Seconds left before a resend is allowed; the first tick takes it from 60 to 59, so the link
     * first shows 59s and becomes clickable again on the tick after 0s.
     */
    private int countdownSeconds = 60;
    // 0: log in with the code, 1: reset the password
    private int mode = 0;

    @Override
    protected void initViews(LayoutInflater inflater, View contentView) {
        phone = getArguments().getString(LoginFragment.PHONE);
        // getInt returns 0 when the key is missing, so a missing mode means code login.
        mode = getArguments().getInt(LOGIN_OR_FORGET_PASSWORD);

        phoneLabel = (TextView) contentView.findViewById(R.id.verify_phone);
        codeEditText = (VerificationCodeEditText) contentView.findViewById(R.id.verifyCode);
        getVerifyCodeView = (TextView) contentView.findViewById(R.id.getVerifyCode);
        contactView = (TextView) contentView.findViewById(R.id.verify_contact);

        phoneLabel.setText(String.format(getString(R.string.verify_phone), phone));
    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected void initData() {
        // The code is requested as soon as data is initialised, with no tap needed.
        requestVerifyCode();
    }

    private void navigateToMain() {
        Intent mainIntent = new Intent(getActivity(), MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        getActivity().finish();
    }

    private void dialService() {
        // ACTION_CALL places the call directly instead of opening the dialer, which is why the
        // CALL_PHONE permission is handled before it.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:4000000000"));
        startActivity(intent);
    }

    /**
     * Called only when SDK_INT is at least 23, as onClick checks.
     */
    @SuppressLint("NewApi")
    private void checkCallPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // If the user has refused before, a dialog explains why first; OK asks again and
            // Cancel drops the call.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                //showRationaleUi
                new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.phone_state))
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                requestCallPermission();
                            }
                        }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
            } else {
                requestCallPermission();
            }
        } else {
            dialService();
        }
    }

    private void requestCallPermission() {
        // Request code 14 must match the check in onRequestPermissionsResult, which places the
        // call only when the first result is a grant.
        requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                14);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks, so the task no longer reaches this fragment's activity
        // and views after it is destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.purge();
            countdownTimer = null;
        }
    }

    private void requestVerifyCode() {
        Response.Listener<CommonResponse> listener = new Response.Listener<CommonResponse>() {
            @Override
            public void onResponse(CommonResponse response) {
                if (isFragmentUnavailable()) {
                    return;
                }
                if (response.getResultCode() == 200) {
                    // Any running countdown is cancelled before the new Timer is created, so two
                    // timers started here never tick at the same time.
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                    countdownTimer = new Timer();
                    // Delay 0 and period 1000 ms: the first tick runs at once, then one each
                    // second.
                    countdownTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Timer runs its task on a background thread, so the view updates are
                            // posted to the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (countdownSeconds > 0) {
                                        countdownSeconds--;
                                        // Html.fromHtml shows the seconds in the default colour
                                        // followed by the resend hint in grey, e.g. "59s" then the
                                        // hint.
                                        String countdownSub = countdownSeconds + "s<font color=\"#8A8A8A\">" + getString(R.string.can_resend) + "</font>";
                                        getVerifyCodeView.setText(Html.fromHtml(countdownSub));
                                        getVerifyCodeView.setClickable(false);
                                    } else {
                                        // At zero the count is reset to 60 for the next send, the
                                        // link becomes clickable again and the timer is disposed
                                        // of.
                                        countdownSeconds = 60;
                                        getVerifyCodeView.setText(getString(R.string.resend));
                                        getVerifyCodeView.setClickable(true);
                                        if (countdownTimer != null) {
                                            countdownTimer.cancel();
                                            countdownTimer.purge();
                                            countdownTimer = null;
                                        }
                                    }
                                }
                            });
                        }
                    }, 0, 1000);
                }
            }
        };
        AppInstance.getInstance().getApi().sendSms(phone, listener, errorListener);
    }

    @Override
    protected void initListeners() {
        getVerifyCodeView.setOnClickListener(this);
        contactView.setOnClickListener(this);
        codeEditText.setOnVerificationCodeChangedListener(new VerificationCodeInput.VerificationCodeListener() {
            @Override
            public void onInputCompleted(CharSequence seq) {
                // Runs once the code input reports every digit entered; the mode read from the
                // arguments chooses between server login and the reset screen.
                if (mode == 0) {
                    // Stores the phone and code in the phoneNumber and verifyCode fields before
                    // the server call.
                    phoneNumber = phone;
                    verifyCode = seq.toString();
                    verifyLogin(seq.toString());
                } else if (mode == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString(LoginFragment.PHONE, phone);
                    bundle.putString(VERIFY_CODE, seq.toString());
                    CreateFragmentActivity.startFragment(getActivity(), ForgetPasswordFragment.class, bundle);
                }
            }

            @Override
            public void onTextChanged(CharSequence seq, int start, int before, int count) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getVerifyCode:
                // A manual resend uses the same request; the link can only be tapped while the
                // countdown leaves it clickable.
                requestVerifyCode();
                break;
            case R.id.verify_contact:
                // Before Android 6.0 permissions are granted at install time, so the call can be
                // placed directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    checkCallPermission();
                } else {
                    dialService();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 14) {
            // The result array is empty when the request was interrupted; the call is placed only
            // on an explicit grant.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dialService();
            }
        }
    }

    private void verifyLogin(final String verifyCode) {
        Response.Listener<LoginResponse> listener = new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                if (isFragmentUnavailable()) {
                    return;
                }
                // Result 200 logs in; unlike the password screen, no password is stored with the
                // user info.
                if (response.getResultCode() == 200) {
                    UserInfo result = response.getResult();
                    result.setUsername(phone);
                    appSettings.saveObject(getActivity(), "userinfos", result);
                    appSettings.putBoolean("login_status", true);
                    navigateToMain();
                } else if (response.getResultCode() == 204) {
                    // 204: no account bound to this phone yet
                    Bundle bundle = new Bundle();
                    // The binding screen receives the phone and the code the user already typed,
                    // under the same keys the reset flow uses.
                    bundle.putString(LoginFragment.PHONE, phone);
                    bundle.putString(VERIFY_CODE, verifyCode);
                    CreateFragmentActivity.startFragment(getActivity(), LoginBindingFragment.class, bundle);
                }
            }
        };
        // Result codes other than 200 and 204 leave the user on this screen; request failures go
        // to the inherited errorListener.
        AppInstance.getInstance().getApi().loginWithCode(phone, verifyCode, listener, errorListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_verify;
    }

    @Override
    protected String getTitle() {
        return "";
    }
}
