/*
 * Hosts one of a list, recycler or scroll pull-to-refresh view and pages through data with
 * currentPage and hasMore. initViews hides the toolbar and hands layout to initContentView, where
 * the subclass creates its view and, for a list, calls setListAdapter. initListeners then wires
 * the pull gestures: pulling down resets currentPage to 1 and calls refreshData, and pulling up
 * calls loadMore or reports that nothing is left. Subclasses report a fetched page through
 * onPageLoaded and failures through messageHandler, and both paths end in finishRefresh so
 * whichever view exists stops its spinner.
 */
package com.dorrevio.itembank.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.util.ToastUtil;
import com.dorrevio.itembank.widget.LoadingView;
import com.dorrevio.itembank.widget.PullToRefreshRecycleView;

/**
 * Base for screens built on one of three pull-to-refresh views. A subclass creates the one it
 * needs in initContentView, and every view left null is skipped.
 */
public abstract class BasePullToRefreshFragment extends BaseNewViewPagerFragment {

	protected PullToRefreshScrollView scrollView;
	protected PullToRefreshRecycleView recyclerView;
	protected PullToRefreshListView listView;
	/**
	 * pageSize only holds what setPageSize stores here. currentPage starts at 1, goes back to 1 on
	 * every pull-down and is advanced by onPageLoaded.
	 */
	protected int pageSize = 7, currentPage = 1;
	protected LinearLayout container;
	protected TextView emptyView;
	/**
	 * Gates pull-up: once false, pulls only show the no-more toast until onPageLoaded runs again
	 * with currentPage at 1.
	 */
	protected boolean hasMore = true;
	/**
	 * Set back to true by messages 1 to 4 in messageHandler.
	 */
	protected boolean refreshable = true;
	protected RelativeLayout emptyLayout;
	protected LoadingView pageLoadingView;
	/**
	 * Read only inside initListeners, so setLoadMoreEnabled must run before it if the scroll view
	 * should page.
	 */
	protected boolean loadMoreEnabled = false;
	protected ListAdapter adapter;

	@Override
	protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, View rootView) {
		setToolbarVisibility(BaseNewFragment.ToolbarType.ALL, View.GONE);
		emptyView = (TextView) rootView.findViewById(R.id.empty_view);
		initContentView(inflater, container, rootView);
	}

	@Override
	protected void initListeners() {

		// The adapter held at this moment is bound once. setListAdapter must run before this point,
		// because a later call does not reach the list.
		if (null != listView) {
			listView.setAdapter(adapter);
			// BOTH lets the list be pulled from the top to refresh and from the bottom for the
			// next page.
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					if (hasMore) {
						loadMore();
					} else {
						// With no more pages, the toast and finishRefresh are posted 500 ms later
						// on a Handler tied to the calling thread's looper, rather than run inside
						// the callback.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showToast(getActivity(), "暂无更多");
								finishRefresh();
							}
						}, 500);
					}
				}

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Reset before refreshData so the subclass asks for the first page; hasMore
					// itself is restored only when onPageLoaded later sees currentPage 1.
					currentPage = 1;
					refreshData();
				}
			});
		}
		if (null != recyclerView) {
			recyclerView.setMode(PullToRefreshBase.Mode.BOTH);
			recyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
					if (hasMore) {
						loadMore();
					} else {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showToast(getActivity(), "暂无更多");
								finishRefresh();
							}
						}, 500);
					}
				}

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
					currentPage = 1;
					refreshData();
				}
			});
		}
		if (null != scrollView) {
			// Only with loadMoreEnabled does the scroll view page. Otherwise it can be pulled from
			// the start alone, and a pull just calls refreshData without touching currentPage.
			if (loadMoreEnabled) {
				scrollView.setMode(PullToRefreshBase.Mode.BOTH);
				scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
						if (hasMore) {
							loadMore();
						} else {
							// Unlike the list and recycler branches, this one ends the refresh at
							// once instead of after a delay.
							ToastUtil.showToast(getActivity(), "暂无更多");
							finishRefresh();
						}
					}

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
						currentPage = 1;
						refreshData();
					}
				});
			} else {
				scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						refreshData();
					}
				});
			}
		}
	}

	protected abstract void initContentView(LayoutInflater inflater, @Nullable ViewGroup container, View rootView);

	/**
	 * Created with the fragment, so its messages run on the looper of the thread that built it. A
	 * message arriving while isFragmentInvalid is true is dropped before any view is touched.
	 */
	protected Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFragmentInvalid())
				return;
			switch (msg.what) {
				// Message 1 carries ERRORMESSAGE and ERRORCODE in its data bundle; the text is
				// shown, then the loading view and pull spinners are stopped.
				case 1:
					if (pageLoadingView != null) {
						pageLoadingView.hide();
					}
					ToastUtil.showToast(getActivity(), msg.getData().getString("ERRORMESSAGE"));
					finishRefresh();// 刷新完了
					refreshable = true;
					// For codes 1 and 3, either onDataError runs, login_status is cleared and
					// LoginFragment replaces this activity, or AppInstance.handleLoginExpired
					// takes over. The return skips the general onDataError below.
					if ((msg.getData().getInt("ERRORCODE") == 3) || (msg.getData().getInt("ERRORCODE") == 1)) {
						if (AppInstance.shouldRedirectToLogin()) {
							onDataError();
							prefs.putBoolean("login_status", false);
							CreateFragmentActivity.startFragment(getActivity(), LoginFragment.class, null);
							getActivity().finish();
						} else {
							AppInstance.handleLoginExpired();
						}
						return;
					}
					onDataError();
					break;
				// Message 2 ends loading without a toast; 3 and 4 do the same and then show
				// http_error or http_timeout.
				case 2:
					if (pageLoadingView != null) {
						pageLoadingView.hide();
					}
					finishRefresh();// 刷新完了
					refreshable = true;
					break;
				case 3:
					if (pageLoadingView != null) {
						pageLoadingView.hide();
					}
					finishRefresh();// 刷新完了
					refreshable = true;
					ToastUtil.showToast(getActivity(), getString(R.string.http_error));
					break;
				case 4:
					if (pageLoadingView != null) {
						pageLoadingView.hide();
					}
					finishRefresh();// 刷新完了
					refreshable = true;
					ToastUtil.showToast(getActivity(), getString(R.string.http_timeout));
					break;
				default:
					break;
			}
		}

	};

	@Override
	protected void initExtra() {

	}

	protected abstract void loadMore();

	protected abstract void refreshData();

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_base_pulltorefresh;
	}

	@Override
	public void onNetworkError() {
		super.onNetworkError();
		// Stops pull spinners on network failure after the base handling.
		finishRefresh();
	}

	@Override
	protected String getTitleText() {
		return "";
	}

	/**
	 * Each of the three views is completed only if the subclass created it.
	 */
	public void finishRefresh() {
		if (listView != null)
			listView.onRefreshComplete();
		if (scrollView != null)
			scrollView.onRefreshComplete();
		if (recyclerView != null)
			recyclerView.onRefreshComplete();
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	protected void initData() {
		// Rejects a list screen that was built without a call to setListAdapter.
		if (null != listView && null == adapter) {
			throw new IllegalArgumentException("setAdapter(ListAdapter adapter) must in initView()");
		}
	}

	public void setListAdapter(ListAdapter adapter) {
		this.adapter = adapter;
	}

	public void setLoadMoreEnabled(boolean enabled) {
		this.loadMoreEnabled = enabled;
	}

	/**
	 * Example: on page 1, a count of 7 sets hasMore true and moves currentPage to 2. A later count
	 * of 0 leaves currentPage at 2, sets hasMore false and shows the toast, so pull-ups stop
	 * calling loadMore until a pull-down reloads page 1. count is never compared with pageSize, so
	 * any nonzero count keeps paging open.
	 */
	public void onPageLoaded(int count) {
		if (currentPage == 1) {
			hasMore = true;
		}
		if (count > 0) {// 网络数据不为零
			currentPage++;
		} else {
			hasMore = false;
			ToastUtil.showToast(getActivity(), "暂无更多");
		}
		finishRefresh();
	}

}
