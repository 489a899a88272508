/*
 * Logs in with the phone number passed from LoginFragment and a typed password. The login button
 * cannot be tapped until the password field has text. A successful response stores the user info,
 * including the password, and the logged-in flag through appSettings, then restarts the app at
 * MainActivity in a new task. The two text links instead open LoginVerifyFragment in login mode or
 * password-reset mode, with the same phone.
 */
package com.dorrevio.itembank.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.activity.MainActivity;
import com.dorrevio.itembank.model.LoginResponse;
import com.dorrevio.itembank.model.UserInfo;
import com.dorrevio.itembank.widget.PasswordEditText;

public class LoginPasswordFragment extends BaseFragment implements View.OnClickListener {
    private TextView phoneLabel, forgetPasswordView, verifyLoginView;
    private PasswordEditText passwordEditText;
    private Button loginButton;
    private String phone;

    @Override
    protected void initViews(LayoutInflater inflater, View contentView) {
        // The fragment must be started with arguments holding the phone under LoginFragment.PHONE;
        // the label below is formatted with it.
        phone = getArguments().getString(LoginFragment.PHONE);

        phoneLabel = (TextView) contentView.findViewById(R.id.password_phone);
        passwordEditText = (PasswordEditText) contentView.findViewById(R.id.password);
        forgetPasswordView = (TextView) contentView.findViewById(R.id.forgetPassword);
        verifyLoginView = (TextView) contentView.findViewById(R.id.verifyLogin);
        loginButton = (Button) contentView.findViewById(R.id.login);

        phoneLabel.setText(String.format(getString(R.string.login_phone), phone));
    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected void initData() {

    }

    private void login() {
        Response.Listener<LoginResponse> listener = new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                // The response can arrive after the user has left the screen; this guard skips all
                // view and activity access in that case.
                if (isFragmentUnavailable()) {
                    return;
                }
                // Only result code 200 is handled; any other code leaves the user on this screen,
                // and this listener shows no message.
                if (response.getResultCode() == 200) {
                    UserInfo result = response.getResult();
                    result.setUsername(phone);
                    result.setPwd(passwordEditText.getText().toString());
                    // The user info is stored under "userinfos" and login_status is set to true
                    // before navigating away.
                    appSettings.saveObject(getActivity(), "userinfos", result);
                    appSettings.putBoolean("login_status", true);
                    navigateToMain();
                }
            }
        };
        AppInstance.getInstance().getApi().login(phone, passwordEditText.getText().toString(), listener, errorListener);
    }

    private void navigateToMain() {
        Intent mainIntent = new Intent(getActivity(), MainActivity.class);
        // NEW_TASK with CLEAR_TASK clears the login screens from the back stack, and finish ends
        // the current activity, so Back cannot return to login.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        getActivity().finish();
    }

    @Override
    protected void initListeners() {
        forgetPasswordView.setOnClickListener(this);
        verifyLoginView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so disabling has to come after it; the button
        // stays inert until the watcher sees text.
        loginButton.setClickable(false);

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty password enables login; no length rule is applied.
                if (s.length() > 0) {
                    loginButton.setBackground(getResources().getDrawable(R.drawable.corners_login));
                    loginButton.setClickable(true);
                } else {
                    loginButton.setBackground(getResources().getDrawable(R.drawable.corners_login_unclick));
                    loginButton.setClickable(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both branches that open LoginVerifyFragment need the phone, so it is added before the
        // switch; the login branch does not use the bundle.
        Bundle bundle = new Bundle();
        bundle.putString(LoginFragment.PHONE, phone);
        switch (v.getId()) {
            case R.id.verifyLogin:
                // Mode 0 makes LoginVerifyFragment log in with the code; mode 1 passes the code on
                // to password reset.
                bundle.putInt(LoginVerifyFragment.LOGIN_OR_FORGET_PASSWORD, 0);
                CreateFragmentActivity.startFragment(getActivity(), LoginVerifyFragment.class, bundle);
                break;
            case R.id.forgetPassword:
                bundle.putInt(LoginVerifyFragment.LOGIN_OR_FORGET_PASSWORD, 1);
                CreateFragmentActivity.startFragment(getActivity(), LoginVerifyFragment.class, bundle);
                break;
            case R.id.login:
                login();
                break;

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_password;
    }

    @Override
    protected String getTitle() {
        return "";
    }
}
