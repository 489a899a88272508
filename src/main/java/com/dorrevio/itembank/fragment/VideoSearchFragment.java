/*
 * Lets the user search directory items by keyword and buy one from the results. Submitting a query
 * stores it in keyword, resets currentPage to 1 and calls searchThirds. Its listener clears the
 * adapter on page 1, toggles noTaskLayout and hands the rows to onDataLoaded, while fillData
 * appends them. Refresh and load-more repeat the stored keyword, and an empty keyword makes
 * refresh clear the list without sending a request. Tapping a row asks for confirmation and then
 * sends a buyScore request. openExercises is the entry point the subject insert and upsert
 * callbacks use to show ExercisesFragment.
 */
package com.dorrevio.itembank.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.adapter.DirectoryListAdapter;
import com.dorrevio.itembank.constant.Constant;
import com.dorrevio.itembank.model.DirectoryThird;
import com.dorrevio.itembank.model.ScoreBuyResponse;
import com.dorrevio.itembank.model.ThirdBySecondResponse;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.util.ToastUtil;

import java.lang.reflect.Field;
import java.util.List;

public class VideoSearchFragment extends BaseRefreshFragment {

    private SearchView searchView;

    private ListView listView;

    private DirectoryListAdapter adapter;

    private RelativeLayout noTaskLayout, emptyLayout;

    /**
     * Holds the last submitted query, shared by refresh and load-more. It is reset to empty when
     * the search text is cleared, and typing does not change it until submit.
     */
    private String keyword = "";

    @Override
    protected void initView(LayoutInflater inflater, View rootView) {
        searchView = (SearchView) rootView.findViewById(R.id.searchView);
        listView = (ListView) rootView.findViewById(R.id.listView);
        noTaskLayout = (RelativeLayout) rootView.findViewById(R.id.rlNoTask);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rll);

        searchView.setQueryHint("示例应用");
        searchView.requestFocus();
        if (null != searchView) {
            // getDeclaredField looks only at fields declared on the runtime class itself, so a
            // SearchView subclass or a library build without mSearchPlate throws. The catch then
            // leaves the default search plate background.
            try {    //--拿到字节码
                Class<?> searchViewClass = searchView.getClass();
                //--指定某个私有属性,mSearchPlate是搜索框父布局的名字
                Field searchPlateField = searchViewClass.getDeclaredField("mSearchPlate");
                searchPlateField.setAccessible(true);
                View searchPlate = (View) searchPlateField.get(searchView);
                //--修改搜索框父布局颜色
                searchPlate.setBackgroundResource(R.color.activity_bg_color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Starts with no items; rows arrive later through fillData.
        adapter = new DirectoryListAdapter(getActivity(), null);
        listView.setAdapter(adapter);

        swipeRefresh.setRefreshing(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Clicks are dropped when isFragmentUnavailable reports true, since the dialog
                // below needs the activity.
                if (isFragmentUnavailable())
                    return;
                // With no third items loaded there is no entry at this position to buy.
                if (adapter.getThirdItems().size() == 0) {
                    return;
                }
                final DirectoryThird third = adapter.getItem(position);
                // The prompt is not cancelable, so only its two buttons close it. The positive
                // button starts the purchase before dismissing.
                new AlertDialog.Builder(getActivity())
                        .setMessage("购买" + third.getName())
                        .setCancelable(false)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buyThird(third);
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });
    }

    private void buyThird(DirectoryThird third) {
        String[] loginInfo = AppInstance.getInstance().getLoginInfo();
        // An empty login array sends the user to requireLogin and no request is made. Otherwise
        // the array's first element becomes the first argument of buyScore.
        if (loginInfo.length == 0) {
            requireLogin();
            return;
        }
        Response.Listener<ScoreBuyResponse> buyListener = new Response.Listener<ScoreBuyResponse>() {
            @Override
            public void onResponse(ScoreBuyResponse response) {
                // The server's result text is toasted for every code. Code 200 then opens
                // ShopOrderResultFragment with type_tag 1 and the returned order info. Code 7
                // offers a dialog whose OK button opens JifenFragment, and any other code shows
                // only the toast.
                ToastUtil.showToast(getActivity(), response.getResult());
                if (response.getResultCode() == 200) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type_tag", 1);
                    bundle.putSerializable("order_info", response.getMes());
                    CreateFragmentActivity.startFragment(getActivity(), ShopOrderResultFragment.class, bundle);

                } else if (response.getResultCode() == 7) {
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
        // The device id comes from the global context held in Constant, not from the activity.
        AppInstance.getInstance().getApi().buyScore(loginInfo[0], AppUtils.getUdid(Constant.Global_Context), String.valueOf(third.getThird_id()), buyListener, loadErrorListener);

    }


    /**
     * Adds the fragment over R.id.content without removing the current one, naming it by its
     * future back stack depth. With 2 entries already stacked, the tag is fragment_3 and the back
     * stack entry is named 3.
     */
    public void addFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        int backStackCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        String name = String.valueOf(backStackCount + 1);
        transaction.add(R.id.content, fragment, "fragment_" + name);
        transaction.addToBackStack(name);
        transaction.commit();
    }


    @Override
    protected void initListeners() {
        super.initListeners();
        enableLoadMore();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Only clearing the box resets keyword. Partial text is ignored until submitted,
                // so refresh keeps using the last submitted query while the user types.
                if (TextUtils.isEmpty(newText)) {
                    keyword = "";
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // currentPage must be reset before searchThirds, because its listener clears the
                // old rows only when the page is 1.
                keyword = query;
                swipeRefresh.startLoading();
                currentPage = 1;
                searchThirds(query);
                searchView.clearFocus();
                return false;
            }
        });

    }


    @Override
    protected void fillData(List list) {
        // Appends instead of replacing, so page 1 relies on the clearAllItems call in
        // searchThirds' listener.
        adapter.addThirdItems(list);
    }

    @Override
    protected void loadMoreData() {
        // Reuses the stored keyword at whatever page currentPage holds now.
        searchThirds(keyword);
    }

    public boolean isUsingCustomStart() {
        return swipeRefresh.isUsingCustomStart();
    }

    @Override
    protected void refreshData() {   //下拉刷新的时候搜索


        // With no stored keyword there is nothing to search, so the loading indicators are stopped
        // and the list is emptied without a request.
        if (TextUtils.isEmpty(keyword)) {
            swipeRefresh.setRefreshing(false);
            adapter.clearAllItems();
            swipeRefresh.stopLoading();
            return;
        }
        swipeRefresh.startLoading();
        currentPage = 1;
        searchThirds(keyword);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zixunsearch_fragment;
    }

    @Override
    protected void loadData() {
        // The first load fetches nothing; results appear only after a query is submitted.
        swipeRefresh.stopLoading();
    }

    @Override
    protected String getTitle() {
        return "";
    }

    private void searchThirds(String keywords) {
        int backStackCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        String backStackName = String.valueOf(backStackCount);
        Response.Listener<ThirdBySecondResponse> thirdListener = new Response.Listener<ThirdBySecondResponse>() {
            @Override
            public void onResponse(ThirdBySecondResponse response) {
                // The response can arrive after the fragment is gone, so the listener exits before
                // touching views when isFragmentUnavailable reports true.
                if (isFragmentUnavailable())
                    return;
                if (response.getResultCode() == 200) {
                    // A first-page response replaces the list. A search with zero results shows
                    // noTaskLayout, and any result hides it.
                    if (currentPage == 1) {
                        adapter.clearAllItems();
                        if (response.getResult().size() > 0) {
                            noTaskLayout.setVisibility(View.GONE);
                        } else {
                            noTaskLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    onDataLoaded(response.getResult());
                }
            }
        };
        AppInstance.getInstance().getApi().searchDirectory(keywords, String.valueOf(currentPage), pageSize + "", thirdListener, loadErrorListener);
    }

    private void downloadSubject(String subjectId) {
        String[] userInfo = AppInstance.getInstance().getLoginInfo();
        if (userInfo.length == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            noTaskLayout.setVisibility(View.GONE);
            return;
        }
        String latestUpdateDate = AppInstance.getInstance().getSubjectDao().getLatestUpdateDate(subjectId);
        SubjectResponseListener subjectListener = new SubjectResponseListener(this, subjectId, latestUpdateDate);
        AppInstance.getInstance().getApi().getSubjects(subjectId, latestUpdateDate, userInfo[0], AppUtils.getUdid(getActivity()), subjectListener, loadErrorListener);
    }

    /**
     * Package-private so SubjectInsertCallback and SubjectUpsertCallback can reach it. The subject
     * id goes to ExercisesFragment under the SUBJECTTHIRDID key.
     */
    void openExercises(String subjectId) {
        Bundle args = new Bundle();
        args.putString("SUBJECTTHIRDID", subjectId);
        CreateFragmentActivity.startFragment(getActivity(), ExercisesFragment.class, args);
    }

}
