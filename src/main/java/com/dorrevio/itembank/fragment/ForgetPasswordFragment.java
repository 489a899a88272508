/*
 * Lets a user who passed SMS verification set a new password and then logs them in with it. The
 * phone number and verification code arrive as fragment arguments and are read in initViews. The
 * commit button checks both password fields locally, sends changePassword, and on a 200 result
 * calls login with the same phone and new password. A successful login saves the returned user
 * info and a login flag in appSettings, then starts MainActivity in a fresh task.
 */
package com.dorrevio.itembank.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.android.volley.Response;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.MainActivity;
import com.dorrevio.itembank.model.CommonResponse;
import com.dorrevio.itembank.model.LoginResponse;
import com.dorrevio.itembank.model.UserInfo;
import com.dorrevio.itembank.util.ToastUtil;
import com.dorrevio.itembank.widget.PasswordEditText;

/**
 * 忘记密码：用短信验证码设置新密码
 */
public class ForgetPasswordFragment extends BaseFragment implements View.OnClickListener {

    private PasswordEditText newPasswordEdit;
    private PasswordEditText confirmPasswordEdit;
    private Button commitButton;

    private String phone;
    private String code;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_forget_password;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.forget_password);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        // getArguments() must not be null here, so the screen has to be opened with a Bundle; a
        // missing key gives null, which is passed to changePassword unchanged.
        phone = getArguments().getString(LoginFragment.PHONE);
        code = getArguments().getString(LoginVerifyFragment.VERIFY_CODE);

        newPasswordEdit = (PasswordEditText) rootView.findViewById(R.id.forget_password_new_password);
        confirmPasswordEdit = (PasswordEditText) rootView.findViewById(R.id.forget_password_confirm_password);
        commitButton = (Button) rootView.findViewById(R.id.forget_password_commit);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        commitButton.setOnClickListener(this);
    }

    @Override
    protected void initExtras() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_password_commit:
                submitNewPassword();
                break;
        }
    }

    private void submitNewPassword() {
        // Each field needs at least 8 characters, counted as chars; for example "abc12345" (8)
        // passes, while "abc1234" (7) stops with a toast before any request is sent.
        if (newPasswordEdit.getText().length() < 8 || confirmPasswordEdit.getText().length() < 8) {
            ToastUtil.showToast(getActivity(), getString(R.string.password_limit_eight));
            return;
        }
        // TextUtils.equals compares the two texts character by character, so two separate Editable
        // objects holding the same password count as equal.
        if (!TextUtils.equals(newPasswordEdit.getText(), confirmPasswordEdit.getText())) {
            ToastUtil.showToast(getActivity(), getString(R.string.password_different));
            return;
        }
        Response.Listener<CommonResponse> listener = new Response.Listener<CommonResponse>() {
            @Override
            public void onResponse(CommonResponse response) {
                // The reply can arrive after the fragment has left its activity; without this
                // check getActivity() could be null in the toast or in the login that follows.
                if (isFragmentUnavailable()) {
                    return;
                }
                if (response.getResultCode() == 200) {
                    performLogin();
                } else {
                    // On any code other than 200 the server's result is used as the toast text;
                    // String.valueOf turns a null result into "null" instead of throwing.
                    ToastUtil.showToast(getActivity(), String.valueOf(response.getResult()));
                }
            }
        };
        // The new password is read from the field here and read again in performLogin and in its
        // callback, so the field's text must stay unchanged until the login has finished.
        AppInstance.getInstance().getApi().changePassword(phone, newPasswordEdit.getText().toString(), code, listener, errorListener);
    }

    private void performLogin() {
        Response.Listener<LoginResponse> listener = new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                if (isFragmentUnavailable()) {
                    return;
                }
                // A non-200 login result ends here, with nothing saved and the screen left open,
                // even though the password change has already succeeded.
                if (response.getResultCode() != 200) {
                    return;
                }
                UserInfo userInfo = response.getResult();
                // The server's user info is completed with the phone as username and the new
                // password before it is stored under the key "userinfos".
                userInfo.setUsername(phone);
                userInfo.setPwd(newPasswordEdit.getText().toString());
                appSettings.saveObject(getActivity(), "userinfos", userInfo);
                appSettings.putBoolean("login_status", true);
                gotoMain();
            }
        };
        AppInstance.getInstance().getApi().login(phone, newPasswordEdit.getText().toString(), listener, errorListener);
    }

    private void gotoMain() {
        Intent i = new Intent(getActivity(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity of the current task, so Back
        // from MainActivity cannot return to these password screens; finish() also closes the
        // hosting activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        getActivity().finish();
    }
}
