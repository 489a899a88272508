/*
 * Builds the account tab: it shows the avatar and name when logged in, or a placeholder and the
 * not-logged-in text otherwise, and routes taps to other screens through CreateFragmentActivity.
 * Most entries read the "login_status" flag at tap time and open LoginFragment when it is false;
 * four only show a no-content toast. A receiver registered in initViews and unregistered in
 * onDestroy refreshes the avatar, the name or the logged-out look when the three action constants
 * are broadcast. The contact entry places a call, requesting CALL_PHONE first on API 23 and above.
 */
package com.dorrevio.itembank.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.http.ItemBankApi;
import com.dorrevio.itembank.model.UserInfo;
import com.dorrevio.itembank.util.ToastUtil;
import com.dorrevio.itembank.widget.CircleImageView;

/**
 * 我的页面
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Action strings matched in AccountStateReceiver's switch; senders must broadcast these exact
     * values.
     */
    public static final String ACTION_UPDATE_AVATAR = "action_update_avatar";

    public static final String ACTION_UPDATE_NAME = "action_update_name";

    public static final String ACTION_LOGIN_OUT = "action_login_out";

    private ImageView settingButton;
    private CircleImageView avatarView;
    private RelativeLayout loginContainer;
    private TextView loginText;
    private ImageView loginIconView;
    private TextView loginTipsText;
    private LinearLayout orderLayout;
    private LinearLayout expressLayout;
    private LinearLayout couponsLayout;
    private LinearLayout exchangeClassLayout;
    private LinearLayout earningsLayout;
    private LinearLayout studyMaterialsLayout;
    private LinearLayout examDocketLayout;
    private LinearLayout bookMaterialsLayout;
    private LinearLayout contactLayout;
    private LinearLayout aboutLayout;
    private LinearLayout managerLayout;

    /**
     * Read once in initData; onClick re-reads the stored flag instead of using this field.
     */
    private Boolean loggedIn = false;
    private UserInfo userInfo;

    /**
     * Registered in initViews and unregistered in onDestroy; both calls must use this same
     * instance.
     */
    private AccountStateReceiver receiver;
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
    	setToolbarColor(R.color.white);
    	
        // 注册广播
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(ACTION_UPDATE_AVATAR);
        iFilter.addAction(ACTION_UPDATE_NAME);
        iFilter.addAction(ACTION_LOGIN_OUT);
        receiver = new AccountStateReceiver();
        // Registered on the activity, so it stays active until onDestroy unregisters it.
        getActivity().registerReceiver(receiver, iFilter);
        
        settingButton = (ImageView) rootView.findViewById(R.id.setting);
        avatarView = (CircleImageView) rootView.findViewById(R.id.avatar);
        loginContainer = (RelativeLayout) rootView.findViewById(R.id.loginContainer);
        loginText = (TextView) rootView.findViewById(R.id.login);
        loginIconView = (ImageView) rootView.findViewById(R.id.loginIcon);
        loginTipsText = (TextView) rootView.findViewById(R.id.loginTips);

        orderLayout = (LinearLayout) rootView.findViewById(R.id.order);
        expressLayout = (LinearLayout) rootView.findViewById(R.id.express);
        couponsLayout = (LinearLayout) rootView.findViewById(R.id.coupons);
        exchangeClassLayout = (LinearLayout) rootView.findViewById(R.id.exchangeClass);

        earningsLayout = (LinearLayout) rootView.findViewById(R.id.earnings);
        studyMaterialsLayout = (LinearLayout) rootView.findViewById(R.id.studyMaterials);
        examDocketLayout = (LinearLayout) rootView.findViewById(R.id.examDocket);
        bookMaterialsLayout = (LinearLayout) rootView.findViewById(R.id.bookMaterials);
        contactLayout = (LinearLayout) rootView.findViewById(R.id.contact);
        aboutLayout = (LinearLayout) rootView.findViewById(R.id.about);
        managerLayout = (LinearLayout) rootView.findViewById(R.id.manager);
    }

    @Override
    protected void initData() {
        // When the flag is true, the stored user must exist, since its fields are read without a
        // null check.
        loggedIn = appSettings.getBoolean("login_status");
        userInfo = (UserInfo) appSettings.readObject(getActivity(), "userinfos");
        if (loggedIn) {
            // 设置头像
            if (!TextUtils.isEmpty(userInfo.getIcon())) {
                Glide.with(getActivity())
                        .load(ItemBankApi.TK_BASE_URL + userInfo.getIcon())
                        .placeholder(R.drawable.user_login)
                        .error(R.drawable.user_login)
                        .dontAnimate()
                        .into(avatarView);
            } else {
                avatarView.setImageResource(R.drawable.user_login);
            }
            // 设置真实姓名
            if (!TextUtils.isEmpty(userInfo.getTruename()))
                loginText.setText(userInfo.getTruename());
            else
                loginText.setText(userInfo.getUsername());
            // The login icon is visible only in the logged-in state.
            loginIconView.setVisibility(View.VISIBLE);
        } else {
            avatarView.setImageResource(R.drawable.user_login);
            loginText.setText(getResources().getString(R.string.unlogin));
            loginIconView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        settingButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        loginContainer.setOnClickListener(this);
        
        orderLayout.setOnClickListener(this);
        expressLayout.setOnClickListener(this);
        couponsLayout.setOnClickListener(this);
        exchangeClassLayout.setOnClickListener(this);
        
        earningsLayout.setOnClickListener(this);
        studyMaterialsLayout.setOnClickListener(this);
        examDocketLayout.setOnClickListener(this);
        bookMaterialsLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        managerLayout.setOnClickListener(this);
    }

    @Override
    protected void initExtras() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableToolbarPadding();
    }

    @Override
    public void onClick(View v) {
        // Each case reads login_status afresh, so a login or logout elsewhere takes effect without
        // reloading this fragment.
        switch (v.getId()) {
            case R.id.setting:
                if(appSettings.getBoolean("login_status")) {
                    CreateFragmentActivity.startFragment(getActivity(), SettingFragment.class, null);
                }else {
                    CreateFragmentActivity.startFragment(getActivity(), LoginFragment.class, null);
                }
                break;

            // Avatar and login container share one case.
            case R.id.avatar:
            case R.id.loginContainer:
                if(appSettings.getBoolean("login_status")){
                    CreateFragmentActivity.startFragment(getActivity(), EditDataFragment.class, null);
                }else{
                    CreateFragmentActivity.startFragment(getActivity(), LoginFragment.class, null);
                }
                break;

            case R.id.order:
                if(appSettings.getBoolean("login_status")) {
                    Bundle bundle = new Bundle();
                    // type_tag selects the list ShopOrderListFragment shows: 2 here, 3 for express
                    // and 1 for exchangeClass.
                    bundle.putInt("type_tag", 2);
                    CreateFragmentActivity.startFragment(getActivity(), ShopOrderListFragment.class, bundle);
                }else{
                    CreateFragmentActivity.startFragment(getActivity(), LoginFragment.class, null);
                }
                break;

            case R.id.express:
                if(appSettings.getBoolean("login_status")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type_tag", 3);
                    CreateFragmentActivity.startFragment(getActivity(), ShopOrderListFragment.class, bundle);
                }else{
                    CreateFragmentActivity.startFragment(getActivity(), LoginFragment.class, null);
                }
                break;

            case R.id.coupons:
            	ToastUtil.showToast(getActivity(), getString(R.string.no_content));
                break;
                
            case R.id.exchangeClass:
                if(appSettings.getBoolean("login_status")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type_tag", 1);
                    CreateFragmentActivity.startFragment(getActivity(), ShopOrderListFragment.class, bundle);
                }else{
                    CreateFragmentActivity.startFragment(getActivity(), LoginFragment.class, null);
                }
                break;
                
            case R.id.earnings:
                if(appSettings.getBoolean("login_status"))
    				CreateFragmentActivity.startFragment(getActivity(), InviteFragment.class, null);
                else
                    CreateFragmentActivity.startFragment(getActivity(), LoginFragment.class, null);
                break;

            case R.id.studyMaterials:
            	ToastUtil.showToast(getActivity(), getString(R.string.no_content));
                break;
                
            case R.id.examDocket:
            	ToastUtil.showToast(getActivity(), getString(R.string.no_content));
                break;
                
            case R.id.bookMaterials:
            	ToastUtil.showToast(getActivity(), getString(R.string.no_content));
                break;
                
            case R.id.contact:
                // From API 23 CALL_PHONE is a runtime permission; requestPermissionsIfNeeded leads
                // to onPermissionGranted, which dials. Older versions dial at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestPermissionsIfNeeded(new String[]{Manifest.permission.CALL_PHONE}, getString(R.string.phone_state));
                else
                    dialPhone();
                break;
                
            case R.id.about:
                // About needs no login; the URL is passed as a serializable under "webdata".
                Bundle bundle = new Bundle();
                bundle.putSerializable("webdata", ItemBankApi.NEWS_TEXT_URL);
                CreateFragmentActivity.startFragment(getActivity(), ZiXunInforFragment.class, bundle);
                break;
                
            case R.id.manager:
                if(appSettings.getBoolean("login_status"))
                    CreateFragmentActivity.startFragment(getActivity(), JifenFragment.class, null);
                else
                    CreateFragmentActivity.startFragment(getActivity(), LoginFragment.class, null);
                break;
        }
    }

    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();
        // CALL_PHONE is the only permission this class requests, so a grant always means dialing.
        dialPhone();
    }

    /**
     * 拨打电话
     */
    private void dialPhone() {
        // ACTION_CALL places the call directly, which is why CALL_PHONE is needed.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:4000000000"));
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the instance registered in initViews.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Runs on the main thread, so it updates views directly.
     */
    private class AccountStateReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()){
                case ACTION_UPDATE_AVATAR:
                    // Re-reads the stored user, so the new icon must already be saved under
                    // "userinfos" when the broadcast is sent.
                    userInfo = (UserInfo) appSettings.readObject(getActivity(), "userinfos");
                    Glide.with(getActivity())
                            .load(ItemBankApi.TK_BASE_URL + userInfo.getIcon())
                            .placeholder(R.drawable.user_login)
                            .error(R.drawable.user_login)
                            .dontAnimate()
                            .into(avatarView);
                    break;
                case ACTION_UPDATE_NAME:
                    userInfo = (UserInfo) appSettings.readObject(getActivity(), "userinfos");
                    // The name shown is the real name from the freshly read user.
                    loginText.setText(userInfo.getTruename());
                    break;
                case ACTION_LOGIN_OUT:
                    // Resets the same three views as the logged-out branch of initData; the
                    // userInfo field is left as it was.
                    avatarView.setImageResource(R.drawable.user_login);
                    loginText.setText(getString(R.string.unlogin));
                    loginIconView.setVisibility(View.GONE);
                    break;

            }
        }
    }
}
