/*
 * Calendar tab. When the view is built it registers a broadcast receiver once per fragment for
 * ACTION_LOGIN_OUT, which shows the no-task layout. It then calls requireLogin when the stored
 * login info is empty; otherwise it hides that layout and shows ScheduleFragment in
 * flMainContainer. Tapping the img view also calls requireLogin. showFragment swaps child
 * fragments by tag and reuses an existing instance, and onDestroy unregisters the receiver.
 */
package com.dorrevio.itembank.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.widget.calendar.fragment.ScheduleFragment;

public class CalendarFragment extends BaseFragment implements  View.OnClickListener {

    public static final String ACTION_LOGIN_OUT = "action_login_out";
    private FrameLayout scheduleContainer;
    private RelativeLayout noTaskLayout;
    private ImageView loginImage;
    //退出登录的广播
    private LoginOutReceiver loginOutReceiver;
    /**
     * Any other action is ignored; the receiver reads the noTaskLayout of the latest view.
     */
    private class LoginOutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            switch (action) {
                case ACTION_LOGIN_OUT:

                    noTaskLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img:
                requireLogin();
                break;

            default:
                break;
        }

    }

    /**
     * 跳转fragment
     *
     * @param tag
     */
    public void showFragment(String tag) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Any tag other than "ScheduleFragment" shows AllClassFragment.
        if (tag.equals("ScheduleFragment")) {
            // An instance already found by its tag is put back instead of a new one, so its state
            // is kept.
            if (getChildFragmentManager().findFragmentByTag("ScheduleFragment") == null) {
                ft.replace(R.id.flMainContainer, ScheduleFragment.newInstance(),"ScheduleFragment");
            } else {
                ft.replace(R.id.flMainContainer, getChildFragmentManager().findFragmentByTag("ScheduleFragment"),"ScheduleFragment");
            }
        } else {
            if (getChildFragmentManager().findFragmentByTag("AllClassFragment") == null) {
                ft.replace(R.id.flMainContainer, new AllClassFragment(),"AllClassFragment");
            } else {
                ft.replace(R.id.flMainContainer, getChildFragmentManager().findFragmentByTag("AllClassFragment"),"AllClassFragment");
            }
        }
        ft.commit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableToolbarPadding();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration in initViews; it relies on initViews having run and
        // the activity still being present.
        getActivity().unregisterReceiver(loginOutReceiver);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        IntentFilter filter=new IntentFilter();
        filter.addAction(ACTION_LOGIN_OUT);
        // Once per fragment: a new view reuses the receiver, which reads noTaskLayout anew.
        if(loginOutReceiver==null){
            loginOutReceiver=new LoginOutReceiver();
            getActivity().registerReceiver(loginOutReceiver,filter);
        }
        noTaskLayout=(RelativeLayout)view.findViewById(R.id.rlNoTask);
        scheduleContainer=(FrameLayout)view.findViewById(R.id.flMainContainer);
        loginImage= (ImageView)view.findViewById(R.id.img);
        loginImage.setOnClickListener(this);
        // A zero-length login-info array leads to requireLogin, and noTaskLayout keeps its layout
        // visibility.
        if(AppInstance.getInstance().getLoginInfo().length==0){
            requireLogin();
        }else{
            noTaskLayout.setVisibility(View.GONE);
            showFragment("ScheduleFragment");
        }

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {


    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.class_calendar_container;
    }

    @Override
    protected String getTitle() {
        return "";
    }

    public FrameLayout getContainer() {
        return scheduleContainer;
    }
}
