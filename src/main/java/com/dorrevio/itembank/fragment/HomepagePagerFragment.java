/*
 * Shows one home page tab as a paged list of third-level directory entries, built from getHomePage
 * responses for the first-level id passed to newInstance. initContentView reads that id and wires
 * the list adapter. lazyInitData, loadData and loadMore all go through requestHomePage. On the
 * first page it resets the adapter and adds the banner header and second-level entries, then every
 * page's list goes to onDataLoaded, while renderList appends third-level items. Banner auto-scroll
 * is stopped and restarted from the visibility and lifecycle hooks, and tapping a row asks for
 * confirmation before buying the item through buyScore.
 */
package com.dorrevio.itembank.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.ItemBank;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.ClassInfoActivity;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.adapter.DirectoryAdapter;
import com.dorrevio.itembank.adapter.DirectoryListAdapter;
import com.dorrevio.itembank.constant.Constant;
import com.dorrevio.itembank.model.DirectorySecond;
import com.dorrevio.itembank.model.DirectoryThird;
import com.dorrevio.itembank.model.HomePageResponse;
import com.dorrevio.itembank.model.HomepageBanner;
import com.dorrevio.itembank.model.ScoreBuyResponse;
import com.dorrevio.itembank.model.VideoClassInfo;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.util.ToastUtil;
import com.dorrevio.itembank.widget.GridViewForScrollView;
import com.dorrevio.itembank.widget.RoundedCornerTransform;
import com.dorrevio.itembank.widget.bannerview.BannerItemFactory;
import com.dorrevio.itembank.widget.bannerview.BannerView;
import com.dorrevio.itembank.widget.bannerview.PointIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页列表fragment
 */

public class HomepagePagerFragment extends BaseRefreshHomepageFragment<DirectoryThird> {

    /**
     * Argument key under which newInstance stores the first-level id that initContentView reads
     * back into firstId.
     */
    public static final String ARG_ZIXUNFID = "ZIXUNFID";

    private ListView listView;
    private View headerView;
    private BannerView bannerView;
    private GridViewForScrollView gridView;
    private DirectoryAdapter categoryAdapter;
    private DirectoryListAdapter directoryAdapter;
    private String firstId;

    /**
     * Banner height to width proportion, 32:67, used by addBannerHeader to size the banner from
     * the screen width.
     */
    private int bannerWidthRatio = 67, bannerHeightRatio = 32;
    /**
     * The same list instance is handed to the banner in setupBanner and indexed by openBannerPage,
     * so it is cleared and refilled in place rather than replaced.
     */
    private List<HomepageBanner> banners = new ArrayList<>();

    /**
     * Runs after banners has been refilled. The indicator gets one point per banner, and each page
     * inflates item_banner and loads its image with Glide using a center crop followed by a
     * RoundedCornerTransform. Page clicks are forwarded by index to openBannerPage, and looping
     * and auto-scroll start last, once data is in place.
     */
    private void setupBanner() {
        bannerView.setAdapters(true);
        bannerView.setNesting(false, 20);
        PointIndicator indicator = (PointIndicator) bannerView.getIndicator();
        indicator.createPoints(banners.size(), getActivity());

        bannerView.setData(banners, new BannerItemFactory<HomepageBanner>() {
            @Override
            public View createView() {
                return LayoutInflater.from(getActivity()).inflate(R.layout.item_banner, null, false);
            }

            @Override
            public void bindView(View view, int position, HomepageBanner item) {
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_banner);
                Glide.with(getActivity()).load(item.getImageURL())
                        .transform(new BitmapTransformation[]{new CenterCrop(ItemBank.getContext()), new RoundedCornerTransform(ItemBank.getContext(), 8)})
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.error)
                        .into(imageView);
            }
        });
        bannerView.setOnPageClickListener(new BannerView.OnPageClickListener() {
            @Override
            public void onPageClick(int position) {
                openBannerPage(position);
            }
        });

        bannerView.setLoop(true);
        bannerView.restartAutoScroll();
    }

    /**
     * Runs on every first-page response that carries banners, but the headerView check adds the
     * header only once; without it each refresh would stack another banner above the list.
     */
    private void addBannerHeader() {
        if (headerView != null) {
            return;
        }
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.headview_banner, null);
        bannerView = (BannerView) headerView.findViewById(R.id.id_banner);
        ViewGroup.LayoutParams layoutParams = bannerView.getLayoutParams();
        // Height is (screen width − 50dp) × 32 / 67, multiplied before dividing to keep integer
        // precision: a 1080px screen at density 3 gives (1080 − 150) × 32 / 67 = 29760 / 67 =
        // 444px.
        layoutParams.height = (AppUtils.getScreenWidth(getActivity()) - AppUtils.dpToPx(getActivity(), 50.0F)) * bannerHeightRatio / bannerWidthRatio;
        bannerView.setLayoutParams(layoutParams);
        bannerView.setIndicator(new PointIndicator());

        // From here on bannerView is non-null, which the item click handler uses to know that row
        // 0 is the header.
        listView.addHeaderView(headerView);
    }

    private void addGridHeader() {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_gridview, null);
        gridView = (GridViewForScrollView) headerView.findViewById(R.id.gridView);
        categoryAdapter = new DirectoryAdapter(getActivity());
        gridView.setAdapter(categoryAdapter);

        listView.addHeaderView(gridView);
    }

    /**
     * Sends one request for the current pageNumber and pageSize under firstId, with failures going
     * to loadErrorListener; a response whose result code is not 200 changes nothing.
     */
    private void requestHomePage() {
        Response.Listener<HomePageResponse> listener = new Response.Listener<HomePageResponse>() {
            @Override
            public void onResponse(HomePageResponse response) {
                // Drops the response when isInvalid() holds, before any view or adapter is
                // touched.
                if(isInvalid()) {
                    return;
                }

                if (response.getResultCode() == 200) {
                    // Only page 1 rebuilds the header content, and the adapter is emptied first so
                    // a refresh does not append to stale rows.
                    if (pageNumber == 1) {

                        directoryAdapter.clearAllItems();

                        // A null banner list leaves the header off; an empty but non-null list
                        // adds the header without filling it.
                        if (response.getBanners() != null) {
                            addBannerHeader();
                            if (response.getBanners().size() > 0) {
                                banners.clear();
                                banners.addAll(response.getBanners());
                                setupBanner();
                            }
                        }
                        if (response.getDirectory_2nd() != null) {
                            // more than 8 entries: show the first 7 plus a "show all" entry
                            if (response.getDirectory_2nd().size() > 8) {
                                // With 10 entries, indexes 0 to 6 are copied and the synthetic
                                // entry becomes the eighth cell, while the full list of 10 is
                                // passed alongside so the adapter still has every entry; the
                                // synthetic entry has only its name set.
                                List<DirectorySecond> directorySeconds = new ArrayList<>();
                                for (int i = 0; i < 7; i++) {
                                    directorySeconds.add(response.getDirectory_2nd().get(i));
                                }
                                DirectorySecond directorySecond = new DirectorySecond();
                                directorySecond.setName("查看全部");
                                directorySeconds.add(directorySecond);
                                directoryAdapter.addSecondAndSelectedItems(directorySeconds, response.getDirectory_2nd());
                            } else {
                                // Eight or fewer entries are shown unchanged.
                                directoryAdapter.addSecondItems(response.getDirectory_2nd());
                            }
                        }
                    }

                    // Runs for every page, including page 1 after its headers have been rebuilt.
                    onDataLoaded(response.getList());
                }
            }
        };
        AppInstance.getInstance().getApi().getHomePage(firstId, String.valueOf(pageNumber), String.valueOf(pageSize), listener, loadErrorListener);
    }

    @Override
    protected void lazyInitData() {
        super.lazyInitData();
        requestHomePage();
    }

    /**
     * bannerView stays null until a first-page response has carried banners, hence the null checks
     * here and in each lifecycle hook below.
     */
    @Override
    protected void tryInitData() {
        super.tryInitData();
        if (bannerView != null) {
            bannerView.restartAutoScroll();
        }
    }

    /**
     * Scrolling stops whenever the tab is hidden, paused or no longer visible and restarts on the
     * matching return, so an off-screen banner does not keep scrolling.
     */
    @Override
    protected void onInvisible() {
        super.onInvisible();
        if (bannerView != null) {
            bannerView.stopAutoScroll();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (bannerView != null) {
                bannerView.stopAutoScroll();
            }
        } else {
            if (bannerView != null) {
                bannerView.restartAutoScroll();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerView != null) {
            bannerView.stopAutoScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerView != null) {
            bannerView.restartAutoScroll();
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        setLoadMoreListener();
    }

    @Override
    protected void loadData() {
        requestHomePage();
    }

    @Override
    protected void loadMore() {
        if(isInvalid()) {
            return;
        }
        requestHomePage();
    }

    /**
     * initContentView calls getArguments() without a null check, so the fragment must be created
     * through this factory.
     */
    public static HomepagePagerFragment newInstance(String firstId) {
        Bundle args = new Bundle();
        args.putString(ARG_ZIXUNFID, firstId);
        HomepagePagerFragment fragment = new HomepagePagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getToolbarTitle() {
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_homepagepager;
    }

    @Override
    protected void initContentView(LayoutInflater inflater, @Nullable ViewGroup container, View rootView) {
        firstId = getArguments().getString(ARG_ZIXUNFID);

        listView = (ListView) rootView.findViewById(R.id.listView);
        directoryAdapter = new DirectoryListAdapter(getActivity());
        listView.setAdapter(directoryAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the banner header shifts the list positions by one
                int positionItem = position;
                if (bannerView != null) {
                    positionItem--;
                }

                // bannerView is set only by addBannerHeader, so its presence means header row 0
                // exists; with the banner, a click on position 3 reads adapter item 2.
                final DirectoryThird item = directoryAdapter.getItem(positionItem);
                new AlertDialog.Builder(getActivity()).setMessage("购买" + item.getName()).setCancelable(false)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The purchase runs only after the user confirms; cancelling just
                                // closes the dialog.
                                purchaseItem(item);
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });
    }

    /**
     * position comes from the banner's page click and indexes the same banners list passed to
     * setData; that banner's URL goes to ZiXunInforFragment under the key webdata.
     */
    public void openBannerPage(int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("webdata", banners.get(position).getURL());
        CreateFragmentActivity.startFragment(getActivity(), ZiXunInforFragment.class, bundle);
    }

    @Override
    protected void renderList(List<DirectoryThird> list) {
        // Appends third-level items to whatever the adapter already holds; emptying happens only
        // in requestHomePage on page 1.
        directoryAdapter.addThirdItems(list);
    }

    /**
     * An empty login-info array means no user is signed in, so redirectToLogin replaces the
     * purchase. Otherwise the first entry identifies the user to buyScore, together with the
     * device id and the item's third-level id.
     */
    private void purchaseItem(final DirectoryThird directoryThird) {
        String[] userinfo = AppInstance.getInstance().getLoginInfo();
        if(userinfo.length == 0) {
            redirectToLogin();
            return;
        }

        Response.Listener<ScoreBuyResponse> listener = new Response.Listener<ScoreBuyResponse>() {
            @Override
            public void onResponse(ScoreBuyResponse response) {
                // The server's result text is always shown. Code 200 opens the order result screen
                // with type_tag 1 and the order details, code 7 offers to open JifenFragment from
                // a dialog whose cancel does nothing, and any other code stops at the toast.
                ToastUtil.showToast(getActivity(), response.getResult());
                if (response.getResultCode() == 200) {
                    Bundle bundle=new Bundle();
                    bundle.putInt("type_tag", 1);
                    bundle.putSerializable("order_info", response.getMes());
                    CreateFragmentActivity.startFragment(getActivity(), ShopOrderResultFragment.class, bundle);
                } else if(response.getResultCode() == 7) {
                    new android.support.v7.app.AlertDialog.Builder(getActivity()).setMessage(response.getResult()).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CreateFragmentActivity.startFragment(getActivity(), JifenFragment.class, null);
                        }
                    }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                }
            }
        };

        AppInstance.getInstance().getApi().buyScore(userinfo[0], AppUtils.getUdid(Constant.Global_Context), String.valueOf(directoryThird.getThird_id()), listener,
                loadErrorListener);
    }

    /**
     * Fetches the class info for videoClassId and, on response, opens ClassInfoActivity with the
     * result under videoInfo.
     */
    public void openVideoClass(String videoClassId) {
        Response.Listener<VideoClassInfo> listener = new Response.Listener<VideoClassInfo>() {
            @Override
            public void onResponse(VideoClassInfo response) {
                Intent intent = new Intent(getActivity(), ClassInfoActivity.class);
                intent.putExtra("videoInfo", response.getResult());
                getActivity().startActivity(intent);
            }
        };
        AppInstance.getInstance().getApi().getVideoClassInfo(videoClassId, listener, loadErrorListener);
    }
}
