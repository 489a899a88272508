/*
 * Searches news by keyword and shows the results as a paged list. The keyword comes from the name
 * argument at start-up or from a submitted query. Submits and refreshes reset currentPage to 1
 * before calling searchClasses. searchClasses requires login info, requests the page, and on a 200
 * reply passes the results to onDataLoaded, clearing the list only for page 1. Load-more reuses
 * searchKeyword. Clicks open a video screen, an article screen, or, when a name was given, an
 * article fragment added to the activity's back stack.
 */
package com.dorrevio.itembank.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.dorrevio.itembank.activity.ZiXunBackFragmentActivity;
import com.dorrevio.itembank.activity.ZiXunVideoActivity;
import com.dorrevio.itembank.adapter.ZixunListAdapter;
import com.dorrevio.itembank.model.ZixunClassResult;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 资讯搜索
 */
public class ZixunSearchFragment extends BaseRefreshFragment {
    /**
     * Argument key for a preset keyword; newInstance and the reads below use the same literal
     * rather than this constant.
     */
    public static final String ARG_NAME = "ZIXUNNAME";

    private SearchView searchView;
    private ListView listView;
    private RelativeLayout noResultView;
    private ZixunListAdapter adapter;
    private int selectedIndex;

    private String searchKeyword = "";

    private int pageIndex;

    private int getFirstChildTop() {
        if (listView == null
                || listView.getChildAt(0) == null) {
            return 0;
        }

        return listView.getChildAt(0).getTop();
    }

    public static ZixunSearchFragment newInstance(String name) {
        ZixunSearchFragment fragment = new ZixunSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ZIXUNNAME", name);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zixunsearch_fragment;
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected void initView(LayoutInflater inflater, View view) {
        searchView = view.findViewById(R.id.searchView);
        listView = view.findViewById(R.id.listView);
        noResultView = view.findViewById(R.id.rlNoTask);
        searchView.requestFocus();
        if (searchView != null) {
            try {                 //--拿到字节码
                // Reflection reaches SearchView's private mSearchPlate field to recolor the input
                // background. Any failure, such as the field not existing, is caught and only
                // logged, and the default look stays.
                Class<?> searchViewClass = searchView.getClass();                 //--指定某个私有属性,mSearchPlate是搜索框父布局的名字
                Field searchPlateField = searchViewClass.getDeclaredField("mSearchPlate");                 //--暴力反射,只有暴力反射才能拿到私有属性
                searchPlateField.setAccessible(true);
                View searchPlate = (View) searchPlateField.get(searchView);                 //--设置背景
                searchPlate.setBackgroundResource(R.color.activity_bg_color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        adapter = new ZixunListAdapter(getActivity());
        listView.setAdapter(adapter);
        // Clears the refresh indicator before any preset search starts.
        swipeRefresh.setRefreshing(false);
        // A preset name fills the query box without submitting it (false), runs the search
        // directly, then drops focus from the box.
        if (getArguments().getString("ZIXUNNAME") != null) {
            searchKeyword = getArguments().getString("ZIXUNNAME");
            searchView.setQuery(searchKeyword, false);
            searchClasses(searchKeyword);
            searchView.clearFocus();
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        enableLoadMore();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // Stores the keyword for refresh and load-more and restarts at page 1. Returning
                // false lets SearchView also run its default submit handling.
                searchKeyword = text;
                swipeRefresh.startLoading();
                currentPage = 1;
                searchClasses(text);
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Clearing the box empties the stored keyword, so a later refresh clears the list
                // instead of searching; other edits only take effect on submit.
                if (TextUtils.isEmpty(text))
                    searchKeyword = "";
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isFragmentUnavailable())
                    return;

                if (adapter.getItems().size() == 0)
                    return;

                if (adapter.getItemViewType(position) == ZixunListAdapter.TYPE_SPECIAL)
                    return;

                if (adapter.getItemViewType(position) == ZixunListAdapter.TYPE_IMAGE_ONLY) {
                    Intent intent = new Intent(getActivity(), ZiXunVideoActivity.class);
                    intent.putExtra("webdata", adapter.getItems().get(position));
                    intent.putExtra("position", position);
                    getActivity().startActivity(intent);
                } else {
                    // When opened with a preset name, article rows open NewZixunFragment inside
                    // this activity instead of starting a new one; rows whose url lacks "aid=" are
                    // ignored.
                    if (getArguments().getString("ZIXUNNAME") != null) {
                        ZixunClassResult classResult = new ZixunClassResult();
                        ZixunClassResult.ZixunList article = classResult.new ZixunList();
                        if (adapter.getItems().get(position).getUrl().indexOf("aid=") < 0)
                            return;

                        // aid is the url tail starting at "aid=", key included; for example, a url
                        // ending "?aid=42" gives "aid=42".
                        String aid = adapter.getItems().get(position).getUrl().substring(adapter.getItems().get(position).getUrl().indexOf("aid="), adapter.getItems().get(position).getUrl().length());
                        article.setUrl(adapter.getItems().get(position).getUrl());
                        article.setAid(aid);
                        Fragment fragment = NewZixunFragment.newInstance(article, 0);
                        showFragment(fragment);
                    } else {
                        // Without a preset name, the row is marked read by aid and opened in the
                        // article activity, as in the category list.
                        adapter.getReadStates().put(adapter.getItems().get(position).getAid(), true);
                        adapter.notifyDataSetChanged();
                        Intent intent = new Intent(getActivity(), ZiXunBackFragmentActivity.class);
                        intent.putExtra("webdata", adapter.getItems().get(position));
                        intent.putExtra("position", position);
                        getActivity().startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void refreshData() {
        // With no keyword, a refresh only clears the list and stops both indicators; otherwise it
        // reruns the search from page 1.
        if (TextUtils.isEmpty(searchKeyword)) {
            swipeRefresh.setRefreshing(false);
            adapter.clearItems();
            swipeRefresh.stopLoading();
        } else {
            swipeRefresh.startLoading();
            currentPage = 1;
            searchClasses(searchKeyword);
        }
    }


    @Override
    protected void fillData(List items) {
        // Appends the results; the page-1 clearing happens in the response handler before
        // onDataLoaded.
        adapter.addItems(items);
    }

    @Override
    protected void loadData() {
        // This class does no separate initial load. Searches start only from a submit, a refresh
        // or the name argument; the search the name argument started keeps its load-more.
        if (TextUtils.isEmpty(searchKeyword))
            swipeRefresh.stopLoading();
    }

    @Override
    protected void loadMoreData() {
        // Repeats the stored keyword, using currentPage as the base class leaves it.
        searchClasses(searchKeyword);
    }


    public boolean isUsingCustomStart() {
        return swipeRefresh.isUsingCustomStart();
    }

    /**
     * Adds the fragment into R.id.content on top of the current one and puts it on the back stack.
     * The tag and back-stack name come from the entry count plus one, read before commit: with 2
     * entries the tag is "fragment_3" and the name is "3".
     */
    public void showFragment(Fragment fragment) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.content, fragment, "fragment_" + String.valueOf(getActivity().getSupportFragmentManager().getBackStackEntryCount() + 1));
        transaction.addToBackStack(String.valueOf(getActivity().getSupportFragmentManager().getBackStackEntryCount() + 1));
        transaction.commit();
    }

    private boolean isSelectedIndex(int index) {
        return index == selectedIndex;
    }

    private void searchClasses(String keyword) {
        String[] userId = AppInstance.getInstance().getLoginInfo();
        // Without login info no request is sent; requireLogin is called instead.
        if (userId.length == 0) {
            requireLogin();
            return;
        }

        Response.Listener<ZixunClassResult> newsListener = new Response.Listener<ZixunClassResult>() {

            @Override
            public void onResponse(ZixunClassResult response) {
                if (isFragmentUnavailable())
                    return;

                // Only page 1 clears the list. Non-200 replies leave the list unchanged and only
                // stop the indicators.
                if (response.getResultCode() == 200) {
                    if (currentPage == 1)
                        adapter.clearItems();

                    onDataLoaded(response.getResult());
                    // Shows the no-result view when the list is still empty after this page,
                    // including when page 1 comes back empty.
                    noResultView.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                } else {
                    loadHandler.sendEmptyMessage(2);
                }
            }
        };

        // pageSize is sent as a string together with the current page number.
        AppInstance.getInstance().getApi().getNewsByKey(keyword, String.valueOf(currentPage), "" + pageSize, newsListener, loadErrorListener);
    }

}
