/*
 * Builds the course header screen for one VideoInfo: a collapsing app bar with logo and name, over
 * three tabs. initViews reads the VideoInfo from the "videoinfo" argument, creates two
 * ClassLiveFragments ("live" and "video") and a ServerMateFragment, and binds them to the
 * TabLayout through a ViewPager. initData then loads the logo, sets both title views and registers
 * the offset listener that fades the toolbar. initData uses videoInfo and the views found in
 * initViews, so it depends on initViews having run first.
 */
package com.dorrevio.itembank.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.adapter.TabPagerAdapter;
import com.dorrevio.itembank.model.VideoInfo;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.widget.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ClassListInfoFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "ClassListInfoFragment";
    /**
     * Its value, "videoinfo", is the literal that initViews reads the VideoInfo back with.
     */
    public static final String KEY_VIDEO_INFO = "videoinfo";
    private VideoInfo videoInfo;
    private AppBarLayout appBarLayout;
    private LinearLayout topLayout;

    private Toolbar collapsingToolbar;
    private ImageView toolbarBackButton;
    private ImageView shareButton;
    private ImageView logoView;
    private TextView headerTitleView;
    private TextView toolbarTitleView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Kept in the same order as titles: "课程安排" is the live list, "课程回放" the replay list and "服务资料"
     * the service materials.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private String[] titles   = new String[]{"课程安排", "课程回放", "服务资料"};


    @Override
    protected void initData() {
        if (videoInfo.getLogo() != null) {
            // The logo is loaded only when its URL is non-null. Both callbacks return false, so
            // Glide's default success and error handling still applies.
            ImageLoader.loadImageFitWidthWithOffset(getActivity(), videoInfo.getLogo(), logoView, 50, new RequestListener<String, GlideDrawable>() {


                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }


            });


        }

        headerTitleView.setText(videoInfo.getName());
        toolbarTitleView.setText(videoInfo.getName());
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // 工具栏背景随折叠程度由透明渐变为白色
                float temp = Math.abs(verticalOffset)*1.0f/(topLayout.getHeight() - AppUtils.dpToPx(getActivity(), 50.0F));
                collapsingToolbar.setBackgroundColor(withAlpha(getResources().getColor(R.color.white), temp > 1.0f ? 1.0f : temp));
                // In the first half of the range the title and icons stay opaque white. With the
                // 250px range above, that is any offset from 0 to -125.
                if (Math.abs(verticalOffset) <= (topLayout.getHeight() - AppUtils.dpToPx(getActivity(), 50.0F))/2) {
                    toolbarTitleView.setTextColor((getResources().getColor(R.color.white)));
                    toolbarBackButton.setColorFilter(Color.argb(255, 255, 255, 255));
                    shareButton.setColorFilter(Color.argb(255, 255, 255, 255));
                } else {
                    // Past the halfway point, black fades in from 0 to 1 over the second half.
                    // With the 250px range, an offset of -200 gives (200 - 125) / 125 = 0.6.
                    temp = (Math.abs(verticalOffset) - (topLayout.getHeight() - AppUtils.dpToPx(getActivity(), 50.0F))/2) *1.0f/ ((topLayout.getHeight() -
                            AppUtils.dpToPx(getActivity(), 50.0F))/2);
                    toolbarTitleView.setTextColor(withAlpha(getResources().getColor(R.color.black), temp > 1.0f ? 1.0f : temp));
                    toolbarBackButton.setColorFilter(withAlpha(getResources().getColor(R.color.black), temp > 1.0f ? 1.0f : temp));
                    shareButton.setColorFilter(withAlpha(getResources().getColor(R.color.black), temp > 1.0f ? 1.0f : temp));
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        toolbarBackButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener registered, since the share button is hidden in
        // initViews.
        if (v.getId() == R.id.toolbarBack) {
            getActivity().finish();
        }
    }

    @Override
    protected void initExtras() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the fragment as visible to the user at creation, before it is attached to any
        // pager.
        setUserVisibleHint(true);
        disableToolbarPadding();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_classlist_info;
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {

        videoInfo = (VideoInfo) getArguments().getSerializable("videoinfo");
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar);
        logoView = (ImageView) rootView.findViewById(R.id.images);
        toolbarBackButton = (ImageView) rootView.findViewById(R.id.toolbarBack);
        shareButton = (ImageView) rootView.findViewById(R.id.toolbarShare);
        shareButton.setVisibility(View.GONE);
        collapsingToolbar = (Toolbar) rootView.findViewById(R.id.toolbars);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        toolbarTitleView = (TextView) rootView.findViewById(R.id.toolbarTitle);
        topLayout = (LinearLayout) rootView.findViewById(R.id.top_ll);
        headerTitleView = (TextView) rootView.findViewById(R.id.titles);
        // Starting background before the first offset callback, which switches it to white with an
        // alpha.
        collapsingToolbar.setBackgroundColor(getResources().getColor(R.color.touming));
        tabLayout.setTabTextColors(getResources().getColor(R.color.black),getResources().getColor(R.color.title));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.title));

        fragments.add(ClassLiveFragment.newInstance(videoInfo, "live"));
        fragments.add(ClassLiveFragment.newInstance(videoInfo, "video"));
        fragments.add(ServerMateFragment.newInstance(videoInfo));
        // The tab fragments are held by this fragment's child fragment manager.
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(tabPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);


    }


    /**
     * Scales the color's own alpha rather than replacing it, so for an opaque color (alpha 255)
     * and 0.5 the result has alpha 127. The cast truncates. Red, green and blue are kept as they
     * are.
     */
    private int withAlpha(int color, float alpha) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alphaColor = (int) ((Color.alpha(color)) * alpha);
        color = Color.argb(alphaColor, red, green, blue);
        return color;
    }


}
