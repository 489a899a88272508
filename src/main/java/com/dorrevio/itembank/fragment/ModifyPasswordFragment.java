/*
 * Lets a logged-in user set a new password after confirming an SMS code. initData reads the stored
 * user, shows the username in a prompt and requests a code right away. A successful send starts a
 * one-second Timer that counts down on the UI thread and keeps the resend button unclickable until
 * it reaches zero. The submit button stays unclickable until TextInputHelper reports the input
 * state as enabled. Submission checks length and match locally before calling changePassword; on
 * success it saves the new password and restarts MainActivity in a fresh task. The Timer field is
 * shared by the send callback, the tick itself and onDestroy, each of which may cancel it.
 */
package com.dorrevio.itembank.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.MainActivity;
import com.dorrevio.itembank.listener.InputStateListener;
import com.dorrevio.itembank.model.CommonResponse;
import com.dorrevio.itembank.model.UserInfo;
import com.dorrevio.itembank.util.TextInputHelper;
import com.dorrevio.itembank.util.ToastUtil;
import com.dorrevio.itembank.widget.PasswordEditText;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改密码页面
 */
public class ModifyPasswordFragment extends BaseFragment implements View.OnClickListener {

    private TextView phoneText;
    private EditText verifyCodeEdit;
    private TextView getCodeButton;
    private PasswordEditText newPasswordEdit;
    private PasswordEditText confirmPasswordEdit;
    private Button modifyButton;

    /**
     * Loaded from appSettings under "userinfos"; supplies the username for both requests and
     * receives the new password on success.
     */
    private UserInfo userInfo;

    /**
     * Holds at most one running Timer: replaced on each successful send, and nulled when the
     * countdown ends or the fragment is destroyed.
     */
    private Timer resendTimer;                   // 获取验证码按钮计时器

    /**
     * Decremented once per tick and reset to 60 only after it reaches 0. The first tick runs at
     * once and shows "59s", the 60th shows "0s", and the 61st resets it and shows the resend text.
     */
    private int countdownSeconds = 60;           // 计时器秒数

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_modify_password;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.modify_password);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        phoneText = (TextView) rootView.findViewById(R.id.modify_password_phone);
        verifyCodeEdit = (EditText) rootView.findViewById(R.id.modify_password_verify_code);
        getCodeButton = (TextView) rootView.findViewById(R.id.modify_password_get_verify_code);
        newPasswordEdit = (PasswordEditText) rootView.findViewById(R.id.modify_password_new_password);
        confirmPasswordEdit = (PasswordEditText) rootView.findViewById(R.id.modify_password_confirm_password);
        modifyButton = (Button) rootView.findViewById(R.id.modify_password_modify_password);
    }

    @Override
    protected void initData() {
        userInfo = (UserInfo) appSettings.readObject(getActivity(), "userinfos");
        // userInfo must be non-null here; the username is placed into the formatted string
        // resource.
        phoneText.setText(String.format(getString(R.string.send_verify_code_check), userInfo.getUsername()));
        // The code is requested on open, so the countdown starts without a tap.
        requestVerifyCode();
    }

    @Override
    protected void initListeners() {
        getCodeButton.setOnClickListener(this);
        modifyButton.setOnClickListener(this);
        // The button starts disabled; only the input-state listener below can enable it.
        modifyButton.setClickable(false);
        // Ties modifyButton to the code field and both password fields; TextInputHelper reports
        // the resulting state through the static listener set next.
        new TextInputHelper.ButtonBinder(modifyButton).addEditTexts(verifyCodeEdit, newPasswordEdit, confirmPasswordEdit);
        TextInputHelper.setInputStateListener(new InputStateListener() {
            @Override
            public void onInputStateChanged(boolean isEnable) {
                // Background and clickability change together, so the button looks disabled
                // exactly when it ignores taps.
                if(isEnable){
                    modifyButton.setBackground(getResources().getDrawable(R.drawable.corners_login));
                    modifyButton.setClickable(true);
                }else{
                    modifyButton.setBackground(getResources().getDrawable(R.drawable.corners_login_unclick));
                    modifyButton.setClickable(false);
                }
            }
        });
    }

    @Override
    protected void initExtras() {
    }

    /**
     * 请求设置新密码操作
     */
    private void submitNewPassword() {
        // Length is checked before equality, so "abc" against "abcd" shows the length message
        // rather than the mismatch message.
        if(newPasswordEdit.getText().length() < 8 || confirmPasswordEdit.getText().length() < 8) {
            ToastUtil.showToast(getActivity(), getString(R.string.password_limit_eight));
            return;
        }
        // Compares the two editable texts by content.
        if(!TextUtils.equals(newPasswordEdit.getText(), confirmPasswordEdit.getText())) {
            ToastUtil.showToast(getActivity(), getString(R.string.password_different));
            return;
        }

        Response.Listener<CommonResponse> listener = new Response.Listener<CommonResponse>() {
            @Override
            public void onResponse(CommonResponse response) {
                // The reply can arrive after the fragment is gone; this guard stops any UI work
                // then.
                if(isFragmentUnavailable()) return;
                // Only result code 200 counts as success; any other code shows the server's result
                // text as a toast.
                if(response.getResultCode() == 200) {
                        // Later reads of "userinfos" then see the new password.
                        userInfo.setPwd(newPasswordEdit.getText().toString());
                    appSettings.saveObject(getActivity(), "userinfos", userInfo);
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to
                    // this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    ToastUtil.showToast(getActivity(), String.valueOf(response.getResult()));
                }
            }
        };
        // Sends the username, new password and code; transport failures go to the inherited
        // errorListener.
        AppInstance.getInstance().getApi().changePassword(userInfo.getUsername(), newPasswordEdit.getText().toString(), verifyCodeEdit.getText().toString(), listener, errorListener);
    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode() {
        Response.Listener<CommonResponse> listener = new Response.Listener<CommonResponse>() {
            @Override
            public void onResponse(CommonResponse response) {
                if(isFragmentUnavailable()) return;
                // Only a 200 reply starts the countdown; any other code leaves the button as it
                // was.
                if(response.getResultCode() == 200) {
                    // 执行计时器
                    if(resendTimer != null) {
                        resendTimer.cancel();
                    }
                    resendTimer = new Timer();
                    resendTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's own thread, and views may only be
                            // changed on the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 刷新UI
                                    if(countdownSeconds > 0) {
                                        countdownSeconds--;
                                        getCodeButton.setText(countdownSeconds + "s");
                                        getCodeButton.setClickable(false);
                                    } else {
                                        countdownSeconds = 60;
                                        getCodeButton.setText(getString(R.string.resend_simple));
                                        getCodeButton.setClickable(true);

                                        // 清除timer
                                        if(resendTimer != null) {
                                            resendTimer.cancel();
                                            resendTimer.purge();
                                            resendTimer = null;
                                        }
                                    }
                                }
                            });
                        }
                    }, 0, 1000);
                }
            }
        };
        AppInstance.getInstance().getApi().sendSms(userInfo.getUsername(), listener, errorListener);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; both buttons share this listener.
        switch (v.getId()) {
            case R.id.modify_password_get_verify_code:          // 获取验证码
                requestVerifyCode();
                break;
            case R.id.modify_password_modify_password:          // 修改密码
                submitNewPassword();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // stop the timer
        if(resendTimer != null) {
            resendTimer.cancel();
            resendTimer.purge();
            resendTimer = null;
        }
    }
}
