/*
 * Hosts two pages in a `ViewPager`: index 0 is the in-progress list (`LoadingFragment`) and index
 * 1 is the downloaded list (`LoadedFragment`). A `BroadcastReceiver`, registered in `initData` and
 * unregistered in `onDestroy`, sends download actions to the matching page. When either page
 * starts a selection, `showPopups` shows a top bar (select all, count, cancel) and a bottom delete
 * bar and locks paging. `hidePopups` dismisses both bars, cancels the current page's selection and
 * unlocks paging. The login flag and the logout broadcast decide whether `emptyLayout` is shown,
 * and tapping its image opens `LoginFragment`.
 */
package com.dorrevio.itembank.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.adapter.TitlePagerAdapter;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.util.PreferenceHelper;
import com.dorrevio.itembank.widget.MyTabLayout;
import com.dorrevio.itembank.widget.ViewPagerSlide;

import java.util.ArrayList;
import java.util.List;

public class LoaderFragment extends BaseFragment implements View.OnClickListener{

    private MyTabLayout tabLayout;
    private ViewPagerSlide viewPager;
    private TitlePagerAdapter pagerAdapter ;
    /**
     * Tab labels ("downloading" and "downloaded") in the same order as the pages in `fragments`.
     */
    private String[] tabTitles = { "正在下载", "已下载"};
    private RelativeLayout emptyLayout ;
    /**
     * Created on the first `showPopups` call and reused afterwards; null means no selection has
     * started yet.
     */
    private PopupWindow topPopup ;
    private PopupWindow bottomPopup ;
    private TextView selectCountText ;
    private TextView bottomText ;
    private ImageView loginImage ;
    /**
     * Only takes effect if it is set before `initViews` and `initData` run.
     */
    private ReadyCallback readyCallback ;
    /**
     * Every cast in this class relies on this order: index 0 is a `LoadingFragment` and index 1 is
     * a `LoadedFragment`.
     */
    List<Fragment> fragments = new ArrayList<Fragment>();
    private PreferenceHelper preferences;

    public interface ReadyCallback {
        public void onViewsCreated() ;
    }

    private void confirmDeleteInCurrentPage() {
        // The visible page decides which list gets the action.
        if(viewPager.getCurrentItem() == 0) {
            ((LoadingFragment)fragments.get(0)).confirmDelete();
        } else if(viewPager.getCurrentItem() == 1) {
            ((LoadedFragment)fragments.get(1)).confirmDelete();
        }
    }
    private void selectAllInCurrentPage() {
        if(viewPager.getCurrentItem() == 0) {
            ((LoadingFragment)fragments.get(0)).selectAll();
        } else if(viewPager.getCurrentItem() == 1) {
            ((LoadedFragment)fragments.get(1)).selectAll();
        }
    }

    /**
     * Reloads both lists from the database.
     */
    public void loadAll() {
        ((LoadingFragment)fragments.get(0)).loadVideos();
        ((LoadedFragment)fragments.get(1)).loadVideos();
    }

    public void showPopups() {
        // The first call builds both popups, which show themselves; later calls reuse them and
        // re-show them only when hidden, so repeated selection starts never stack windows.
        if(topPopup == null) {
            showUpPopup(getToolbar());
            showDeletePopup(bottomText);
            viewPager.setScroll(false);
        } 
        else if(!topPopup.isShowing()) {
            // The -50dp y offset lifts the 100dp top bar so it overlaps the toolbar it is anchored
            // to, matching the first showing in `showUpPopup`.
            topPopup.showAsDropDown(getToolbar(),0,-AppUtils.dpToPx(getActivity(),50.0F));
            bottomPopup.showAsDropDown(bottomText,0,0);
            viewPager.setScroll(false);
        }
    }

    @Override
    public void disableToolbarPadding() {
        hideToolbar();
    }

    @Override
    protected void initData() {
        // Action strings must match the senders' strings exactly; the receiver is registered on
        // the activity and must be unregistered in `onDestroy`.
        IntentFilter filter = new IntentFilter();
        filter.addAction("DOWN_START");
        filter.addAction("ACTION_UPDATE");
        filter.addAction("RECEVER_STOP");
        filter.addAction("ACTION_FINISHED");
        filter.addAction("action_login_out");
        downloadReceiver = new DownloadReceiver();
        getActivity().registerReceiver(downloadReceiver, filter);

        LoadingFragment downFragment = new LoadingFragment();
        LoadedFragment downedFragment = new LoadedFragment();

        // Both pages get the same handling, so one pair of popups serves whichever page is
        // selecting.
        downFragment.setListener(new LoadingFragment.LoadingListener() {
            @Override
            public void onSelectionStart() {
                showPopups();
            }

            @Override
            public void onSelectionEnd() {
                hidePopups();
            }

            @Override
            public void onSelectedCountChanged(int count) {
                // `selectCountText` exists only after `showUpPopup` has run, and a count change
                // can arrive before that.
                if(selectCountText != null) {
                    selectCountText.setText(String.format(getString(R.string.delete_select),count));
                }
            }
        });
        downedFragment.setListener(new LoadedFragment.SelectionListener() {
            @Override
            public void onSelectionStart() {
                showPopups();
            }

            @Override
            public void onSelectionEnd() {
                hidePopups();
            }

            @Override
            public void onSelectedCountChanged(int count) {
                if(selectCountText != null) {
                    selectCountText.setText(String.format(getString(R.string.delete_select), count));
                }
            }
        });
        // Both pages flip their select-mode flag only when a ready callback was set before this
        // runs.
        if(readyCallback != null) {
            downFragment.toggleSelectMode();
            downedFragment.toggleSelectMode();
        }

        fragments.add(downFragment) ;
        fragments.add(downedFragment) ;
        // The adapter is built with the activity's fragment manager.
        pagerAdapter = new TitlePagerAdapter(tabTitles,getActivity().getSupportFragmentManager(), fragments) ;

        viewPager.setAdapter(pagerAdapter);
        viewPager.setScroll(true);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View mainView) {

        tabLayout = (MyTabLayout) mainView.findViewById(R.id.loder_tab);
        tabLayout.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.title));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.title));
        viewPager = (ViewPagerSlide) mainView.findViewById(R.id.loder_viewpager);
        bottomText = (TextView) mainView.findViewById(R.id.bottom);
        loginImage = (ImageView) mainView.findViewById(R.id.img);
        emptyLayout = (RelativeLayout) mainView.findViewById(R.id.rll);
        loginImage.setOnClickListener(this);
        MyTabLayout.setTabWidth(tabLayout,AppUtils.dpToPx(getActivity(),20.0F));
        // Tells the owner that the tab views have been found.
        if(readyCallback != null) {
            readyCallback.onViewsCreated() ;
        }
        preferences = AppInstance.getInstance().getPreferences();
        // When logged in, the method returns and `emptyLayout` keeps the visibility from the
        // layout; otherwise the layout is shown so the user can tap through to login.
        if(preferences.getBoolean("login_status")){
            return;
        }
        emptyLayout.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onClick(View v) {
    	// Ignores clicks once the fragment can no longer start activities.
    	if(isFragmentUnavailable()) return;
        if(v.getId() == R.id.img){
            CreateFragmentActivity.startFragment(getActivity(), LoginFragment.class,null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mydown ;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.load_list) ;
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initExtras() {

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Dismisses any open popups before the receiver is unregistered, so the windows do not
        // outlive the fragment.
        hidePopups();
        if(null != downloadReceiver)
            getActivity().unregisterReceiver(downloadReceiver);
    }
    
    public void hidePopups() {
        // Selection is cancelled only while the bars are showing, but paging is re-enabled in
        // every case once the pager exists.
        if(topPopup != null && topPopup.isShowing()) {
            topPopup.dismiss();
            bottomPopup.dismiss();
            if(viewPager.getCurrentItem() == 0) {
                ((LoadingFragment)fragments.get(0)).cancelSelection();
            }
            else if(viewPager.getCurrentItem() == 1) {
                ((LoadedFragment)fragments.get(1)).cancelSelection();
            }
        }
        if(viewPager != null) {
            viewPager.setScroll(true);
        }
    }
    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // DOWN_START reloads the in-progress list. ACTION_UPDATE passes the intent to the
            // in-progress list and gives the downloaded list only a storage-text refresh (null).
            // RECEVER_STOP affects the in-progress list alone. ACTION_FINISHED gives the intent to
            // both lists, since a finished item leaves one list and joins the other.
            if("DOWN_START".equals(intent.getAction())){
                ((LoadingFragment)fragments.get(0)).loadVideos();
            } else if("ACTION_UPDATE".equals(intent.getAction())){
                ((LoadingFragment)fragments.get(0)).updateFromIntent(intent);
                ((LoadedFragment)fragments.get(1)).updateFromIntent(null);
            }  else if("RECEVER_STOP".equals(intent.getAction())) {
                ((LoadingFragment)fragments.get(0)).updateFromIntent(intent);
            } 
            else if("ACTION_FINISHED".equals(intent.getAction())) {
                ((LoadingFragment)fragments.get(0)).updateFromIntent(intent);
                ((LoadedFragment)fragments.get(1)).updateFromIntent(intent);
            } else if("action_login_out".equals(intent.getAction())) {
                // After logout, the login prompt layout is shown again.
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    private DownloadReceiver downloadReceiver;


    public ReadyCallback getReadyCallback() {
        return readyCallback;
    }

    public boolean isPopupShowing() {
        // Returns false when no selection has ever been started.
        if(topPopup != null) {
            return topPopup.isShowing() ;
        }
        return false ;
    }
    public void setReadyCallback(ReadyCallback readyCallback) {
        this.readyCallback = readyCallback ;
    }
    public void showDeletePopup(View view){
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.end_popwindow, null, false);
        Button deleteButton = (Button) contentView.findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteInCurrentPage();
            }
        });
        // The bar is full width, 50dp high, not focusable, and sits directly under `bottomText`.
        bottomPopup = new PopupWindow(contentView ,ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getActivity(),50.0F), false);
        bottomPopup.setAnimationStyle(R.style.pop_bottom_style);
        bottomPopup.showAsDropDown(view,0,0);
    }

    public void showUpPopup(View view){
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.up_popwindow, null, false);
        Button selectAllButton = (Button) contentView.findViewById(R.id.tv1);
        selectCountText = (TextView) contentView.findViewById(R.id.tv2);
        Button cancelButton = (Button) contentView.findViewById(R.id.tv3);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAllInCurrentPage();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopups();
            }
        });
        // The bar is full width and 100dp high; `selectCountText` is kept so later count changes
        // can update it.
        topPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getActivity(),100.0F),false);
        topPopup.setAnimationStyle(R.style.pop_top_style);
        topPopup.showAsDropDown(view,0,-AppUtils.dpToPx(getActivity(),50.0F));
    }
    
}
