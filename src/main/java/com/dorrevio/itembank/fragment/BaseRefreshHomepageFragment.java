/*
 * Base for paged list screens built on a swipe-to-refresh layout that starts spinning as soon as
 * the view is built. A pull resets pageNumber to 1 and calls the subclass's loadData, and a footer
 * load-more calls loadMore. Subclasses hand each page to onDataLoaded, which sets the footer text,
 * may disable load-more, passes non-empty pages to renderList, advances pageNumber and posts
 * message 2 to loadHandler. Volley failures go through loadErrorListener, which packs the
 * ErrorRespone code and text into message 1, or posts 3 when it cannot. loadHandler then stops the
 * spinners, sets loadFinished and, for codes 1 and 3, takes the login path.
 */
package com.dorrevio.itembank.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.http.ErrorRespone;
import com.dorrevio.itembank.util.ToastUtil;
import com.dorrevio.itembank.widget.VerticalSwipeRefreshLayout;

import java.util.List;

/**
 * Fragment基类， 封装了网络请求
 */

public abstract class BaseRefreshHomepageFragment<T> extends BaseViewPagerFragment {

    /**
     * 1-based number of the next page: the refresh listener resets it to 1, and onDataLoaded
     * increments it after every non-null list, empty ones included.
     */
    protected int pageNumber = 1;

    /**
     * onDataLoaded compares each page's size with this value. Only an exactly full page keeps the
     * footer as load_more; with 7, a page of 5 items shows no_more and, on page 1, disables
     * load-more.
     */
    protected int pageSize = 7;

    //布局id R.layout.fragment_base_refresh
    //需要的子View：id=swipe_container(下拉刷新)  id=empty_view(listview为空的提示文字)

    protected VerticalSwipeRefreshLayout refreshLayout;

    protected TextView emptyView;

    /**
     * Set back to true by loadHandler after success or failure; nothing in this class sets it to
     * false.
     */
    protected boolean loadFinished = true;

    /**
     * Looked up lazily in the first onLoad callback from the footer view, so it stays null until
     * the user first loads more; every use checks for that.
     */
    private TextView loadMoreView;

    private ProgressBar progressBar;

    /**
     * Takes effect at the next onDataLoaded comparison, so it should match the size the requests
     * ask for.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    protected void lazyInitData() {

        if(isInvalid()) return;

    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reset comes before loadData so the page that returns is treated as the first
                // one in onDataLoaded.
                pageNumber = 1;
                loadData();
            }
        });
    }

    @Override
    public void redirectToLogin() {
        CreateFragmentActivity.startFragment(getActivity(), LoginFragment.class, null);
        getActivity().finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableToolbarSpace();
        setImmersive(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_refresh;
    }

    @Override
    protected void initContent() {

    }

    /**
     * 初始化View
     *
     * @param view
     */
    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, View view) {
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        refreshLayout = (VerticalSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // The spinner runs from the moment the view is built, so the first loadData result or
        // error must reach loadHandler to stop it.
        refreshLayout.setRefreshing(true);
        initContentView(inflater, container, view);
    }

    protected abstract void initContentView(LayoutInflater inflater, @Nullable ViewGroup container, View view);

    protected abstract void loadData();

    /**
     * Opt-in footer paging, callable only after initView has set refreshLayout. onLoad marks the
     * layout as loading, finds the footer views once, shows the progress bar and then asks the
     * subclass for the next page through loadMore.
     */
    public void setLoadMoreListener() {
        refreshLayout.setLoad();
        refreshLayout.setOnLoadListener(new VerticalSwipeRefreshLayout.LoadListener() {
            @Override
            public void onLoad(View loadView) {
                refreshLayout.setLoading(true);
                if (loadMoreView == null) {
                    loadMoreView = (TextView) loadView.findViewById(R.id.tv_load_more);
                }
                if (progressBar == null) {
                    progressBar = (ProgressBar) loadView.findViewById(R.id.pb_load_progress);
                }
                progressBar.setVisibility(View.VISIBLE);
                loadMoreView.setText(R.string.loading);
                loadMore();
            }
        });
    }

    protected abstract void loadMore();

    public void stopLoading() {
        refreshLayout.stopLoading();
    }

    /**
     * Example with pageSize 7: a first page of 7 items keeps load_more, renders, and moves
     * pageNumber to 2. A later page of 0 items shows no_more, skips renderList and still moves
     * pageNumber on. A null list changes nothing but the spinners.
     */
    protected void onDataLoaded(List<T> data) {
        if (pageNumber == 1) {
            if (loadMoreView != null) {
                loadMoreView.setText(R.string.load_more);
            }
        }

        // A null list returns before pageNumber++, so the page number is left as it was; message 2
        // still ends the footer loading state and sets loadFinished.
        if (data == null) {
            refreshLayout.setRefreshing(false);
            loadHandler.sendEmptyMessage(2);
            return;
        } else if (data.size() == 0) {
            if (pageNumber == 1) {
                refreshLayout.disableLoadMore();
            }
            refreshLayout.setRefreshing(false);

        }
        if (loadMoreView != null) {
            loadMoreView.setText(R.string.load_more);
        }

        if (data.size() > 0) {
            if (data.size() == pageSize) {
                //如果加载的数据没有到最后一页,更改文字继续加载
                if (loadMoreView != null) {
                    loadMoreView.setText(R.string.load_more);
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                // A short first page already holds everything, so load-more is disabled; a short
                // later page only shows no_more.
                if (pageNumber == 1) {
                    refreshLayout.disableLoadMore();
                }
                if (loadMoreView != null) {
                    loadMoreView.setText(R.string.no_more);
                    progressBar.setVisibility(View.GONE);
                }
            }
            renderList(data);
        } else {
            if (loadMoreView != null) {
                loadMoreView.setText(R.string.no_more);
                progressBar.setVisibility(View.GONE);
            }
        }

        pageNumber++;
        // Message 2 rather than a direct call lets loadHandler end both the footer and the pull
        // spinner in one place.
        loadHandler.sendEmptyMessage(2);
    }

    /**
     * Handler解析报错信息
     */
    protected Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 carries the server error bundle from loadErrorListener, 2 means a page was
            // handled, and 3 means the error could not be read as ErrorRespone.
            switch (msg.what) {
                case 1:
                    // The error callback can arrive after the fragment has been detached, and the
                    // toast and login steps need an activity.
                    if (isInvalid()) {
                        return;
                    }
                    ToastUtil.showToast(getActivity(), msg.getData().getString(KEY_ERROR_MESSAGE));
                    refreshLayout.setRefreshing(false);
                    loadFinished = true;
                    //处理登陆失效，重新登陆的代码
                    if (msg.getData().getInt(KEY_ERROR_CODE) == 3
                            || msg.getData().getInt(KEY_ERROR_CODE) == 1) {
                        // Either leave for LoginFragment, after onLogout and clearing
                        // login_status, or let AppInstance.handleLoginExpired take over. The
                        // return skips the footer reset below in both cases.
                        if (AppInstance.shouldRedirectToLogin()) {
                            onLogout();
                            preferences.putBoolean("login_status", false);
                            CreateFragmentActivity.startFragment(getActivity(), LoginFragment.class, null);
                            getActivity().finish();
                        } else {
                            AppInstance.handleLoginExpired();
                        }
                        return;
                    }
                    // getLoad is true only once footer loading has been enabled, so the footer
                    // state is touched only then.
                    if (refreshLayout.getLoad()) {
                        if (loadMoreView != null) {
                            loadMoreView.setText(R.string.load_more);
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        refreshLayout.setLoading(false);
                    }
                    break;
                case 2:
                    if (refreshLayout.getLoad()) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        refreshLayout.setLoading(false);
                    }
                    // Unlike case 1, case 2 does not check isInvalid, because it only touches
                    // views held by the fragment.
                    refreshLayout.setRefreshing(false);
                    loadFinished = true;
                    break;
                case 3:
                    if (isInvalid()) {
                        return;
                    }
                    if (refreshLayout.getLoad()) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        refreshLayout.setLoading(false);
                    }
                    refreshLayout.setRefreshing(false);
                    loadFinished = true;
                    ToastUtil.showToast(getActivity(), getString(R.string.http_error));
                    break;

            }
        }
    };

    protected abstract void renderList(List<T> data);

    /**
     * 服务器原始错误信息
     */
    protected Response.ErrorListener loadErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The cast sits inside the try, so a VolleyError that is not an ErrorRespone, or a
            // null result text at equals, ends in message 3 with a generic toast.
            try {
                if (isInvalid()) {
                    return;
                }
                Message m = Message.obtain();
                Bundle bundle = new Bundle();
                m.what = 1;
                int errorcode = ((ErrorRespone) error).getResultCode();
                String message = ((ErrorRespone) error).getResult();
                bundle.putInt(KEY_ERROR_CODE, errorcode);
                // An empty server text is replaced with the http_error string so the toast is
                // never blank.
                if (!message.equals(""))
                    bundle.putString(KEY_ERROR_MESSAGE, message);
                else
                    bundle.putString(KEY_ERROR_MESSAGE, getString(R.string.http_error));
                m.setData(bundle);
                loadHandler.sendMessage(m);
            } catch (Exception e) {
                if (isInvalid()) {
                    return;
                }
                loadHandler.sendEmptyMessage(3);
                e.printStackTrace();
            }
        }
    };
}
