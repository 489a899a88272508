/*
 * Finishes account setup for a phone number verified earlier. The phone and SMS code come from the
 * arguments, and the user chooses a password here. `bindAccount` registers with these values; on
 * result code 200 it calls `performLogin` with the same credentials, which saves the returned user
 * and the login flag and restarts `MainActivity` as a fresh task. The confirm button is clickable
 * only while the password field has text, and the register request also needs at least 8
 * characters. Responses with any other result code are dropped silently, and request errors go to
 * the inherited `errorListener`.
 */
package com.dorrevio.itembank.fragment;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.dorrevio.itembank.widget.DeleteEditText;
import com.dorrevio.itembank.widget.PasswordEditText;

/**
 * 绑定帐号
 */
public class LoginBindingFragment extends BaseFragment implements View.OnClickListener{

    private DeleteEditText nicknameInput ;
    private PasswordEditText passwordInput ;
    private Button confirmButton ;

    private String phone;
    private String smsCode;

    private void performLogin() {
        Response.Listener<LoginResponse> listener = new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                // Drops the response if the fragment is gone, since the code below needs
                // `getActivity`.
                if(isFragmentUnavailable()){
                    return;
                }
                if(response.getResultCode() != 200){
                    return;
                }
                // The returned user gets the phone as its username and the typed password, is
                // saved under "userinfos", and `login_status` is set to true, the key
                // `LoaderFragment` checks to decide whether to show its login prompt.
                UserInfo userInfo = response.getResult();
                userInfo.setUsername(phone);
                userInfo.setPwd(passwordInput.getText().toString());
                appSettings.saveObject(getActivity(), "userinfos", userInfo);
                appSettings.putBoolean("login_status",true);
                gotoMain();
            }
        };
        AppInstance.getInstance().getApi().login(phone,passwordInput.getText().toString(),listener,errorListener);
    }

    private void gotoMain(){

        Intent i = new Intent(getActivity(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the existing task's activities, so Back does
        // not return to the login screens.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        getActivity().finish();
    }

    private void bindAccount() {
        // For example, a 7-character password shows the limit toast and sends no request, while 8
        // characters goes ahead.
        if (passwordInput.getText().length() < 8) {
            ToastUtil.showToast(getActivity(), getString(R.string.password_limit_eight));
            return;
        }
        Response.Listener<CommonResponse> listener = new Response.Listener<CommonResponse>() {
            @Override
            public void onResponse(CommonResponse response) {
                if(isFragmentUnavailable()){
                    return;
                }
                if (response.getResultCode() == 200) {
                    // Login runs only after registration returns 200, reusing the phone and the
                    // field's current password.
                    performLogin();
                }
            }
        };
        AppInstance.getInstance().getApi().register(phone,passwordInput.getText().toString(),smsCode,listener,errorListener);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        confirmButton.setOnClickListener(this);
        // Starts unclickable; only the text watcher below enables it.
        confirmButton.setClickable(false);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Typing the first character enables the button with the active background, and
                // clearing the field disables it again.
                if (editable.length() > 0) {
                    confirmButton.setBackground(getResources().getDrawable(R.drawable.corners_login));
                    confirmButton.setClickable(true);
                } else {
                    confirmButton.setBackground(getResources().getDrawable(R.drawable.corners_login_unclick));
                    confirmButton.setClickable(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is registered with this listener.
        switch (v.getId()) {
            case R.id.confirm:
                bindAccount();
                break;
        }
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        // Assumes the arguments Bundle exists and carries "phone" and "verifyCode" from the
        // previous step.
        phone = getArguments().getString("phone");
        smsCode = getArguments().getString("verifyCode");
        nicknameInput = (DeleteEditText) view.findViewById(R.id.nickname);
        passwordInput = (PasswordEditText) view.findViewById(R.id.binding_password);
        confirmButton = (Button) view.findViewById(R.id.confirm);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_binding;
    }
    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected void initExtras() {

    }
}
