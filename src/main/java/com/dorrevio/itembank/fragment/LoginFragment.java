/*
 * Collects an 11-digit phone number and the user's consent to the service agreement and privacy
 * policy, then asks the server how that number should log in. A tap on Next first goes through the
 * base class's request for the phone-state permission, and onPermissionGranted then runs
 * submitPhone, which checks consent and length, saves the consent and calls the API. The server's
 * result code picks the next screen: the password screen, or the verification-code screen in login
 * mode. The protocolChecked flag is shared by the click handler, the text watcher and initData,
 * and together with the phone length it sets how the Next button looks.
 */
package com.dorrevio.itembank.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.http.ItemBankApi;
import com.dorrevio.itembank.model.CommonResponse;
import com.dorrevio.itembank.util.ClickGuard;
import com.dorrevio.itembank.util.PreferenceHelper;
import com.dorrevio.itembank.widget.DeleteEditText;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle key for the phone number passed to the next login screens; LoginPasswordFragment and
     * LoginVerifyFragment read it back with the same key.
     */
    public static final String PHONE = "phone";
    public static final String IS_NEED_BACK = "isneedback";
    private DeleteEditText phoneEditText;
    private Button nextButton;
    private ImageView protocolCheckView;
    private TextView protocolTextView;
    /**
     * Whether the consent box is ticked; initData sets it from preferences and the protocol_check
     * click toggles it.
     */
    private Boolean protocolChecked = false;

    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();
        // submitPhone is called only from here, so the number is sent only after the base class
        // reports the phone-state permission as granted.
        submitPhone();
    }

    private void submitPhone() {
        // Consent is checked before the number, so with the box unticked only the consent alert
        // shows, even when the number is also wrong.
        if (!protocolChecked){
            showAlert("请先勾选同意隐私政策");
        }else {
            // Only the length is checked: any 11 characters pass, while 10 or 12 show the phone
            // alert.
            if (TextUtils.isEmpty(phoneEditText.getText()) || phoneEditText.getText().length() != 11) {
                showAlert("请输入正确手机号");
            } else {
                // Consent is saved only once a valid number is submitted, so initData shows the
                // box ticked on later visits; unticking the box afterwards does not clear this
                // value.
                PreferenceHelper.getInstance().putString("PROTOCOL_CHECK", "1");
                Response.Listener<CommonResponse> listener = new Response.Listener<CommonResponse>() {
                    @Override
                    public void onResponse(CommonResponse response) {
                        Bundle bundle = new Bundle();
                        bundle.putString(PHONE, phoneEditText.getText().toString());
                        // 200: the phone already has a password account
                        if (response.getResultCode() == 200) {
                            CreateFragmentActivity.startFragment(getActivity(), LoginPasswordFragment.class, bundle);
                        } else {
                            // Any other result code opens the verification screen in mode 0, where
                            // the SMS code is used to log in.
                            bundle.putInt(LoginVerifyFragment.LOGIN_OR_FORGET_PASSWORD, 0);
                            CreateFragmentActivity.startFragment(getActivity(), LoginVerifyFragment.class, bundle);
                        }
                    }
                };
                // This listener runs only when a response arrives; failures go to the inherited
                // errorListener and cause no navigation here.
                AppInstance.getInstance().getApi().verifyLoginCode(phoneEditText.getText().toString(), listener, errorListener);
            }
        }
    }

    @Override
    protected void initData() {
        // Restores the consent box from the flag that submitPhone writes; any value other than "1"
        // leaves the box unticked.
        if ("1".equals(PreferenceHelper.getInstance().getString("PROTOCOL_CHECK"))){
            protocolChecked = true;
            protocolCheckView.setImageResource(R.mipmap.login_protocol_check);
        }else {
            protocolChecked = false;
            protocolCheckView.setImageResource(R.mipmap.login_protocol_uncheck);
        }
    }

    @Override
    protected void initListeners() {
        nextButton.setOnClickListener(this);
        protocolCheckView.setOnClickListener(this);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The background only signals readiness: it looks active for exactly 11 characters
                // with consent given, but the button stays clickable either way and submitPhone
                // does the real check.
                if (s.length() == 11 && protocolChecked) {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.corners_login));
                } else {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.corners_login_unclick));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                // Next does not submit directly; it asks for READ_PHONE_STATE and the submission
                // continues in onPermissionGranted.
                requestPermissionsIfNeeded(new String[]{Manifest.permission.READ_PHONE_STATE}, getString(R.string.phone_state_permission_not_granted));
                break;
            case R.id.protocol:
                CreateFragmentActivity.startFragment(getActivity(), ProtocolFragment.class, null);
                break;
            case R.id.protocol_check:
                if (!protocolChecked){
                    protocolChecked = true;
                    protocolCheckView.setImageResource(R.mipmap.login_protocol_check);
                    // Ticking the box makes Next look active only if the number already has 11
                    // characters, the same rule the text watcher uses.
                    if (phoneEditText.getText().length() == 11){
                        nextButton.setBackground(getResources().getDrawable(R.drawable.corners_login));
                    }
                }else {
                    protocolChecked = false;
                    protocolCheckView.setImageResource(R.mipmap.login_protocol_uncheck);
                    // Unticking always greys Next, whatever the length of the number.
                    nextButton.setBackground(getResources().getDrawable(R.drawable.corners_login_unclick));
                }
                break;
        }
    }

    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        // The dialog can only be closed with its OK button, not with Back or a tap outside it.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void initViews(LayoutInflater inflater, View contentView) {
        setToolbarColor(R.color.white);

        phoneEditText = (DeleteEditText) contentView.findViewById(R.id.login_phone);
        nextButton = (Button) contentView.findViewById(R.id.next);
        protocolCheckView = (ImageView) contentView.findViewById(R.id.protocol_check);
        protocolTextView = (TextView) contentView.findViewById(R.id.protocol);

        // In this text 《服务协议》 takes indices 5 to 10 and 《隐私政策》 takes 12 to 17, which gives the
        // span ranges 5–11 and 12–18 below, whose ends are exclusive; changing the wording means
        // working these out again.
        SpannableStringBuilder protocolText = new SpannableStringBuilder("阅读并同意《服务协议》和《隐私政策》 ");

        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Taps that ClickGuard.isFastClick reports as coming too quickly are ignored.
                if (!ClickGuard.isFastClick()) {
                    Bundle bundle = new Bundle();
                    // ProtocolFragment gets the page address under the "webdata" key; the privacy
                    // span below differs only in the address it passes.
                    bundle.putSerializable("webdata", ItemBankApi.TK_AGREEMENT_URL);
                    CreateFragmentActivity.startFragment(getActivity(), ProtocolFragment.class, bundle);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Replaces the default link style with a fixed green and no underline.
                ds.setColor(Color.parseColor("#50C954"));
                ds.setUnderlineText(false);
            }
        };
        protocolText.setSpan(agreementSpan, 5, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (!ClickGuard.isFastClick()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("webdata", ItemBankApi.PRIVACY_POLICY_URL);
                    CreateFragmentActivity.startFragment(getActivity(), ProtocolFragment.class, bundle);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#50C954"));
                ds.setUnderlineText(false);
            }
        };
        protocolText.setSpan(privacySpan, 12, 18, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod passes taps to the ClickableSpans; without it the spans would be
        // drawn but would not respond.
        protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the colour flash on the tapped span.
        protocolTextView.setHighlightColor(
                Color.TRANSPARENT);
        protocolTextView.setText(protocolText);

    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    protected String getTitle() {
        return "";
    }
}
