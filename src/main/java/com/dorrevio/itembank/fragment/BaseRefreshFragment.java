/*
 * Pages a list of T into a vertical swipe-refresh layout. initData triggers loadData, a swipe
 * resets currentPage to 1 and calls refreshData, and enableLoadMore wires a footer that calls
 * loadMoreData. Results return through onDataLoaded, which shows or hides the footer, hands
 * non-empty pages to fillData, advances currentPage and posts message 2 to loadHandler. Failures
 * reach loadHandler through loadErrorListener as message 1 or 3, and error codes 1 and 3 start the
 * login flow. Loading, results, errors and handler messages all stop early while
 * isFragmentUnavailable is true.
 */
package com.dorrevio.itembank.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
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

public abstract class BaseRefreshFragment<T> extends BaseFragment {

	/**
	 * currentPage is reset to 1 on each swipe and raised by one for each non-null list that
	 * onDataLoaded accepts.
	 */
	protected int pageSize = 7, currentPage = 1;
	protected VerticalSwipeRefreshLayout swipeRefresh;
	private TextView loadMoreText;
	private ProgressBar loadMoreProgress;
	/**
	 * Looked up in initViews for subclasses to use; nothing here reads it.
	 */
	protected TextView emptyView;

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	protected void initData() {
		if (isFragmentUnavailable())
			return;
		loadData();
	}

	@Override
	protected void initListeners() {
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				currentPage = 1;
				refreshData();
			}
		});
	}

	/**
	 * Opens LoginFragment and finishes this activity; loadHandler calls it for codes 1 and 3 when
	 * AppInstance.shouldRedirectToLogin is true.
	 */
	@Override
	public void requireLogin() {
		CreateFragmentActivity.startFragment(getActivity(), LoginFragment.class, null);
		getActivity().finish();
	}

	/**
	 * Forwards errors to loadHandler as message 1, falling back to http_error when the result
	 * text is empty. A failed cast or a null result takes the exception path and sends message 3.
	 */
	protected Response.ErrorListener loadErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			try {
				if (isFragmentUnavailable())
					return;
				Message msg = Message.obtain();
				Bundle bundle = new Bundle();
				msg.what = 1;
				ErrorRespone errorRespone = (ErrorRespone) error;
				bundle.putInt("ERRORCODE", errorRespone.getResultCode());
				if (!errorRespone.getResult().equals(""))
					bundle.putString("ERRORMESSAGE", errorRespone.getResult());
				else {
					bundle.putString("ERRORMESSAGE", getString(R.string.http_error));
				}
				msg.setData(bundle);
				loadHandler.sendMessage(msg);
			} catch (Exception e) {
				if (isFragmentUnavailable())
					return;
				loadHandler.sendEmptyMessage(3);
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableToolbarPadding();
	}

	/**
	 * Call after initViews, which sets swipeRefresh.
	 */
	public void enableLoadMore() {
		swipeRefresh.setLoad();
		swipeRefresh.setOnLoadListener(new VerticalSwipeRefreshLayout.LoadListener() {

			@Override
			public void onLoad(View loadView) {
				swipeRefresh.setLoading(true);
				// Footer views are found on the first footer load and then kept. Before that both
				// stay null, which is why later code checks loadMoreText before use.
				if (loadMoreText == null) {
					loadMoreText = (TextView) loadView.findViewById(R.id.tv_load_more);
				}
				if (loadMoreProgress == null) {
					loadMoreProgress = (ProgressBar) loadView.findViewById(R.id.pb_load_progress);
				}
				loadMoreProgress.setVisibility(View.VISIBLE);
				loadMoreText.setText(R.string.loading);
				loadMoreData();
			}
		});
	}

	/**
	 * Example with pageSize 7 on page 1: 7 items keep the footer with load_more and go to
	 * fillData. 3 items hide the footer, show no_more and go to fillData. 0 items hide the footer,
	 * stop the spinner and skip fillData. In each case currentPage becomes 2 and message 2 ends
	 * loading; a null list returns without advancing.
	 */
	protected void onDataLoaded(List<T> entities) {
		if (isFragmentUnavailable())
			return;
		if (entities == null) {
			swipeRefresh.setRefreshing(false);
			loadHandler.sendEmptyMessage(2);
			return;
		}
		// Shown again on every result, so a footer hidden after a short first page does not stay
		// hidden for later loads.
		swipeRefresh.showFooter();
		if (entities.size() == 0) {
			if (currentPage == 1) {
				swipeRefresh.hideFooter();
			}
			swipeRefresh.setRefreshing(false);
		}
		if (loadMoreText != null)
			// 恢复文本
			loadMoreText.setText(R.string.load_more);
		if (entities.size() > 0) {
			if (entities.size() == pageSize) {
				if (loadMoreText != null) {
					loadMoreText.setText(R.string.load_more);
					loadMoreProgress.setVisibility(View.GONE);
				}
			} else {
				if (currentPage == 1) {
					swipeRefresh.hideFooter();
				}
				if (loadMoreText != null) {
					loadMoreText.setText(R.string.no_more);
					loadMoreProgress.setVisibility(View.GONE);
				}
			}
			fillData(entities);
		} else {
			if (loadMoreText != null) {
				loadMoreText.setText(R.string.no_more);
				loadMoreProgress.setVisibility(View.GONE);
			}
		}
		currentPage++;// 为下次加载做准备
		loadHandler.sendEmptyMessage(2);
	}

	@Override
	protected void initViews(LayoutInflater inflater, View rootView) {
		emptyView = (TextView) rootView.findViewById(R.id.empty_view);
		swipeRefresh = (VerticalSwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		swipeRefresh.setRefreshing(true);
		// The spinner starts even when the fragment is unavailable, but the subclass view setup is
		// skipped.
		if (isFragmentUnavailable())
			return;
		initView(inflater, rootView);
	}

	protected abstract void initView(LayoutInflater inflater, View rootView);

	protected abstract void loadMoreData();

	protected abstract void loadData();

	protected abstract void refreshData();

	protected abstract void fillData(List<T> entities);

	@Override
	protected void initExtras() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_base_refresh;
	}

	/**
	 * Every message is ignored while isFragmentUnavailable is true; otherwise each case stops the
	 * refresh spinner.
	 */
	protected Handler loadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFragmentUnavailable())
				return;

			switch (msg.what) {
				case 1:
					ToastUtil.showToast(getActivity(), msg.getData().getString("ERRORMESSAGE"));
					swipeRefresh.setRefreshing(false);
					// Codes 1 and 3 either run onRequestError, clear login_status in appSettings
					// and call requireLogin, or let AppInstance.handleLoginExpired handle it. The
					// return skips the footer reset.
					if ((msg.getData().getInt("ERRORCODE") == 3) || (msg.getData().getInt("ERRORCODE") == 1)) {
						if (AppInstance.shouldRedirectToLogin()) {
							onRequestError();
							appSettings.putBoolean("login_status", false);
							requireLogin();
						} else {
							AppInstance.handleLoginExpired();
						}
						return;
					} else if (swipeRefresh.getLoad()) {
						if (loadMoreText != null)
							loadMoreText.setText(R.string.load_more);
						if (loadMoreProgress != null)
							loadMoreProgress.setVisibility(View.GONE);
						swipeRefresh.setLoading(false);

					}

					break;
				case 2:
					if (swipeRefresh.getLoad()) {
						if (loadMoreProgress != null)
							loadMoreProgress.setVisibility(View.GONE);
						swipeRefresh.setLoading(false);
					}
					swipeRefresh.setRefreshing(false);
					break;
				// The same reset as message 2 plus an http_error toast; loadErrorListener sends
				// this when reading the error throws.
				case 3:
					if (swipeRefresh.getLoad()) {
						if (loadMoreProgress != null)
							loadMoreProgress.setVisibility(View.GONE);
						swipeRefresh.setLoading(false);
					}
					swipeRefresh.setRefreshing(false);
					ToastUtil.showToast(getActivity(), getString(R.string.http_error));
					break;
				default:
					break;
			}
		}

	};


}
