/*
 * Lists third-level directory entries in one of two modes, chosen by whether a DirectorySecond
 * arrives under ARG_DATA. With it, pages come from getThirdLevel for that second-level id and
 * tapping a row asks to buy the item. Without it, pages come from getMyClasses for the signed-in
 * user, and tapping a row syncs that entry's questions into the local SubjectDao before opening
 * ExercisesFragment. getTitleText fixes the mode by setting secondDirectory, and initData,
 * refreshData and loadMore pick the loader from it. Both loaders clear the adapter on page 1 and
 * report each page's size to onPageLoaded, while a receiver registered in initContentView and
 * removed in onDestroy reloads the my-classes list on broadcast.
 */
package com.dorrevio.itembank.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.SQLException;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.adapter.DirectoryListAdapter;
import com.dorrevio.itembank.constant.Constant;
import com.dorrevio.itembank.dao.SubjectDao;
import com.dorrevio.itembank.model.DirectorySecond;
import com.dorrevio.itembank.model.DirectoryThird;
import com.dorrevio.itembank.model.MyClassReponse;
import com.dorrevio.itembank.model.ScoreBuyResponse;
import com.dorrevio.itembank.model.SubjectResponse;
import com.dorrevio.itembank.model.ThirdBySecondResponse;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.util.ToastUtil;
import com.dorrevio.itembank.widget.LoadingView;

/**
 * 首页列表分页fragment
 */

public class HomepagePagerListFragment extends BasePullToRefreshFragment {
    /**
     * Key for the DirectorySecond that switches the fragment into second-level mode; it is read in
     * getTitleText.
     */
    public static final String ARG_DATA = "data";

    private RelativeLayout loadingLayout;
    private ActionReceiver actionReceiver;
    private DirectoryListAdapter thirdAdapter;
    /**
     * Stays null in my-classes mode.
     */
    private DirectorySecond secondDirectory;
    /**
     * Row last tapped in my-classes mode, kept so startExercises can pass it on once the question
     * sync has finished.
     */
    private DirectoryThird selectedThird;

    //	开始做题
    private void startExercises(String subjectThirdId) {
        // Reached only from the SubjectDao callbacks, after the local questions for subjectThirdId
        // have been written.
        Bundle bundle = new Bundle();
        bundle.putString("SUBJECTTHIRDID", subjectThirdId);
        bundle.putSerializable("SUBJECTTHIRD", selectedThird);
        CreateFragmentActivity.startFragment(getActivity(), ExercisesFragment.class, bundle);
    }

    /**
     * Signed-out users are sent to LoginFragment and no request is made. Otherwise the newest
     * local update date for the entry goes both into the request and into the listener, which uses
     * it to choose between a full insert and an upsert.
     */
    private void syncSubject(String subjectThirdId) {
        String[] loginInfo = AppInstance.getInstance().getLoginInfo();
        if(loginInfo.length == 0) {
            CreateFragmentActivity.startFragment(getActivity(), LoginFragment.class, null);
            messageHandler.sendEmptyMessage(2);
            return;
        }

        String lastUpdate = AppInstance.getInstance().getSubjectDao().getLatestUpdateDate(subjectThirdId);
        SubjectResponseListener responseListener = new SubjectResponseListener(HomepagePagerListFragment.this, subjectThirdId, lastUpdate);
        AppInstance.getInstance().getApi().getSubjects(subjectThirdId, lastUpdate, loginInfo[0], AppUtils.getUdid(getActivity()),
                responseListener, errorListener);
    }

    /**
     * Fetches page currentPage of the entries under secondDirectory; every caller reaches here
     * only when secondDirectory is non-null.
     */
    private void loadSecondLevel() {
        Response.Listener<ThirdBySecondResponse> listener = new Response.Listener<ThirdBySecondResponse>() {

            @Override
            public void onResponse(ThirdBySecondResponse response) {
                if (isFragmentInvalid()) {
                    return;
                }
                // The loading view is hidden on any response, before the result code is checked.
                pageLoadingView.hide();
                if (response.getResultCode() == 200) {
                    // Page 1 means a first load or a refresh, so old rows are dropped before the
                    // new ones are appended.
                    if (currentPage == 1) {
                        thirdAdapter.clearAllItems();
                    }

                    thirdAdapter.addThirdItems(response.getResult());
                    onPageLoaded(response.getResult().size());
                }
            }
        };

        AppInstance.getInstance().getApi().getThirdLevel(String.valueOf(secondDirectory.getSecond_id()), String.valueOf(currentPage), String.valueOf(pageSize), listener,
                errorListener);
    }

    /**
     * secondDirectory is assigned only here. The mode checks in initData, loadMore, refreshData
     * and initContentView read it, and see null until this method has run.
     */
    @Override
    protected String getTitleText() {
        // Without ARG_DATA the title falls back to my_tests and secondDirectory stays null, which
        // selects my-classes mode.
        if (getArguments() == null || getArguments().getSerializable(ARG_DATA) == null) {
            return getString(R.string.my_tests);
        }
        secondDirectory = (DirectorySecond) getArguments().getSerializable(ARG_DATA);

        return secondDirectory.getName();
    }

    @Override
    protected void loadMore() {
        if (isFragmentInvalid()) {
            return;
        }

        // Same mode switch as refreshData and initData: the mode decides which endpoint supplies
        // the next page.
        if (secondDirectory == null) {
            loadMyClasses();
        } else {
            loadSecondLevel();
        }
    }

    @Override
    protected void refreshData() {
        if (secondDirectory == null) {
            loadMyClasses();
        } else {
            loadSecondLevel();
        }
    }

    /**
     * Public so the broadcast receiver can also run it. A signed-out user gets the empty layout
     * instead of the list, and that layout's click listener in initListeners opens LoginFragment.
     */
    public void loadMyClasses() {
        if (isFragmentInvalid()) {
            return;
        }
        String[] loginInfo = AppInstance.getInstance().getLoginInfo();
        if (loginInfo.length == 0) {
            container.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            messageHandler.sendEmptyMessage(2);
            return;
        }

        Response.Listener<MyClassReponse> responseListener = new Response.Listener<MyClassReponse>() {
            @Override
            public void onResponse(MyClassReponse response) {
                if (isFragmentInvalid()) {
                    return;
                }
                pageLoadingView.hide();
                if (response.getResultCode() == 200) {
                    if (currentPage == 1) {
                        thirdAdapter.clearAllItems();
                    }

                    thirdAdapter.addThirdItems(response.getResult());
                    onPageLoaded(response.getResult().size());
                }
            }
        };

        // Requests page currentPage with the user's first login-info entry and the device id.
        AppInstance.getInstance().getApi().getMyClasses(loginInfo[0], AppUtils.getUdid(getActivity()), String.valueOf(currentPage), String.valueOf(pageSize),
                responseListener, errorListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (actionReceiver != null) {
            // Pairs with the registration in initContentView. Without it, the receiver would outlive the
            // fragment on the activity.
            getActivity().unregisterReceiver(actionReceiver);
        }
    }

    @Override
    protected void initData() {
        super.initData();

        // Set before the first request so every page, including page 1, asks for 15 items.
        setPageSize(15);

        if (secondDirectory == null) {
            loadMyClasses();
        } else {
            loadSecondLevel();
        }
    }

    @Override
    protected void initContentView(LayoutInflater inflater, @Nullable ViewGroup container, View rootView) {
        // The toolbar is forced visible only in second-level mode.
        if (secondDirectory != null) {
            setToolbarVisibility(BaseNewFragment.ToolbarType.ALL, View.VISIBLE);
        }
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        // Stays up until the first response of either loader hides it.
        pageLoadingView = new LoadingView(loadingLayout, getActivity(), getString(R.string.dialog_wait), false);
        pageLoadingView.show();
        this.container = (LinearLayout) rootView.findViewById(R.id.ll);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rll);
        this.container.setBackgroundColor(getResources().getColor(R.color.colorSubG4));
        listView = (PullToRefreshListView) rootView.findViewById(R.id.refreshListView);
        listView.setEmptyView(emptyView);
        thirdAdapter = new DirectoryListAdapter(getActivity());
        setListAdapter(thirdAdapter);

        // Registered on the activity, so onDestroy has to unregister it.
        actionReceiver = new ActionReceiver();
        IntentFilter filters = new IntentFilter();
        filters.addAction("ACTION_TWO");
        getActivity().registerReceiver(actionReceiver, filters);
    }

    /**
     * With no login info the user is redirected to log in; otherwise buyScore gets the first
     * login-info entry, the device id and the item's third-level id.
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
                // The result text is always shown. Code 200 opens ShopOrderResultFragment with
                // type_tag 1 and the order info, code 7 offers JifenFragment from a dialog whose
                // cancel does nothing, and other codes stop at the toast.
                ToastUtil.showToast(getActivity(), response.getResult());
                if (response.getResultCode() == 200) {
                    Bundle bundle=new Bundle();
                    bundle.putInt("type_tag", 1);
                    bundle.putSerializable("order_info", response.getMes());
                    CreateFragmentActivity.startFragment(getActivity(), ShopOrderResultFragment.class, bundle);
                } else if(response.getResultCode() == 7) {
                    new AlertDialog.Builder(getActivity()).setMessage(response.getResult()).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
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
                errorListener);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions run one ahead of adapter indexes, so position 1 reads item 0.
                int positionItem = position - 1;

                // Here the branch is chosen by whether any arguments exist rather than by
                // secondDirectory. With no arguments the row is remembered and its questions are
                // synced; otherwise a purchase confirmation is shown.
                if (getArguments() == null) {
                    selectedThird = thirdAdapter.getItem(positionItem);
                    syncSubject(String.valueOf(thirdAdapter.getItem(positionItem).getThird_id()));
                } else {
                    final DirectoryThird item = thirdAdapter.getItem(positionItem);
                    new android.app.AlertDialog.Builder(getActivity()).setMessage("购买" + item.getName()).setCancelable(false)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    purchaseItem(item);
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            }
        });

        // The empty layout is shown to signed-out users by loadMyClasses, and tapping it opens the
        // login screen.
        emptyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CreateFragmentActivity.startFragment(getActivity(), LoginFragment.class, null);
            }
        });
    }

    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only in my-classes mode; in second-level mode the broadcast is ignored.
            if (intent.getAction().equals("ACTION_TWO") && secondDirectory == null) {
                // The reload starts again at page 1, which replaces the list with the new chapter in it.
                currentPage = 1;
                loadMyClasses();
            }
        }
    }

    /**
     * Static, so it reaches the fragment only through the explicit field; it carries the entry id
     * and the local update date from syncSubject into the response.
     */
    static class SubjectResponseListener implements Response.Listener<SubjectResponse> {
        final HomepagePagerListFragment fragment;
        final String subjectId;
        final String latestUpdateDate;

        SubjectResponseListener(HomepagePagerListFragment fragment, String subjectId, String latestUpdateDate) {
            this.fragment = fragment;
            this.subjectId = subjectId;
            this.latestUpdateDate = latestUpdateDate;
        }

        /**
         * Completion of the full insert; on success it opens the exercises for the synced entry.
         */
        class SubjectSyncCallback implements SubjectDao.Callback {
            final SubjectResponseListener responseListener;

            SubjectSyncCallback(SubjectResponseListener responseListener) {
                this.responseListener = responseListener;
            }

            @Override
            public void onSuccess() {
                responseListener.fragment.startExercises(responseListener.subjectId);
            }

            @Override
            public void onError(SQLException e) {
            }
        }

        /**
         * Completion of the upsert, with the same follow-up as SubjectSyncCallback.
         */
        class SubjectSaveCallback implements SubjectDao.Callback {
            final SubjectResponseListener responseListener;
            SubjectSaveCallback(SubjectResponseListener responseListener) {
                this.responseListener = responseListener;
            }

            @Override
            public void onSuccess() {
                responseListener.fragment.startExercises(subjectId);
            }

            @Override
            public void onError(SQLException e) {

            }
        }

        @Override
        public void onResponse(SubjectResponse response) {
            // Only 200 responses touch the database. An isEmpty of "1" first deletes the entry's
            // stored questions, then the list is written as either a full insert or an upsert, and
            // startExercises runs from the callback once the write succeeds.
            if (response.getResultCode() == 200) {
                if (response.getIsEmpty().equals("1")) { // 清空数据
                    AppInstance.getInstance().getSubjectDao().deleteByThirdId(subjectId);
                }

                if (latestUpdateDate.equals("0")) {
                    // 0表示全量同步
                    AppInstance.getInstance().getSubjectDao().insertAll(response.getList(), new SubjectSyncCallback(this));
                } else {
                    AppInstance.getInstance().getSubjectDao().upsertAll(response.getList(), new SubjectSaveCallback(this));
                }
            }
        }
    }
}
