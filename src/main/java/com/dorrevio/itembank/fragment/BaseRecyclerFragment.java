/*
 * Loads a list of T into a swipe-refresh layout page by page and keeps its spinner and load-more
 * footer in step with results. lazyInitData calls loadData for the first page, a swipe calls
 * refreshData after resetting currentPage to 1, and after enableLoadMore a footer load calls
 * loadMoreData. Subclasses hand results to onDataLoaded, which fills the list, advances
 * currentPage and posts message 2. They pass loadErrorListener to their requests so failures
 * arrive as message 1 or 3. messageHandler then stops the spinner and footer, and error codes 1
 * and 3 start the login flow.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.http.ErrorRespone;
import com.dorrevio.itembank.util.ToastUtil;
import com.dorrevio.itembank.widget.RecyleviewSwipeRefreshLayout;

import java.util.List;

public abstract class BaseRecyclerFragment<T> extends BaseViewPagerFragment {

	/**
	 * currentPage starts at 1, goes back to 1 on each swipe and rises by one in every non-null
	 * onDataLoaded; pageSize is the full-page size that onDataLoaded compares against.
	 */
	protected int pageSize = 7, currentPage = 1;
	protected RecyleviewSwipeRefreshLayout swipeRefresh;
	private RelativeLayout emptyLayout;
	private TextView loadMoreText;
	private ProgressBar loadMoreProgress;

	/**
	 * emptyLayout is found in initView, so this and hideEmptyView must not run before it.
	 */
	public void showEmptyView() {
		emptyLayout.setVisibility(View.VISIBLE);
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	protected void lazyInitData() {
		// Skips the first load while isInvalid reports the fragment unusable.
		if (isInvalid())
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

	@Override
	public void redirectToLogin() {
		CreateFragmentActivity.startFragment(getActivity(), LoginFragment.class, null);
		getActivity().finish();
	}

	/**
	 * Passes failures to messageHandler as message 1 with ERRORCODE and the result text, or
	 * http_error when that text is empty. If the cast to ErrorRespone or any other step throws,
	 * message 3 is sent instead.
	 */
	protected Response.ErrorListener loadErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			try {
				if (isInvalid())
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
				messageHandler.sendMessage(msg);
			} catch (Exception e) {
				if (isInvalid())
					return;
				messageHandler.sendEmptyMessage(3);
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableToolbarSpace();
	}

	public void hideEmptyView() {
		emptyLayout.setVisibility(View.GONE);
	}

	/**
	 * swipeRefresh comes from initView, so call this only after the views exist.
	 */
	public void enableLoadMore() {
		swipeRefresh.setLoad();
		swipeRefresh.setOnLoadListener(new RecyleviewSwipeRefreshLayout.OnLoadListener() {

			@Override
			public void onLoad(View loadView) {
				// The loading flag is cleared again by messageHandler messages 1, 2 and 3.
				swipeRefresh.setLoading(true);
				// The footer views are looked up on the first footer load and cached. Until then
				// loadMoreText and loadMoreProgress stay null, which is what the null checks
				// elsewhere guard.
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
	 * A null list stops the spinner and returns without advancing the page; message 2 still ends
	 * the load-more state. Otherwise currentPage advances even for an empty list. With pageSize 7,
	 * 7 items keep "load more", while 5 items show "no more" and, on page 1, hide the footer.
	 */
	protected void onDataLoaded(List<T> entities) {
		if (entities == null) {
			swipeRefresh.setRefreshing(false);
			messageHandler.sendEmptyMessage(2);
			return;
		} else if (entities.size() == 0) {
			swipeRefresh.setRefreshing(false);
		}
		if (loadMoreText != null)
			// 恢复文本
			loadMoreText.setText(R.string.load_more);
		if (entities.size() > 0) {
			if (entities.size() == pageSize) {
				if (loadMoreText != null) {
					loadMoreText.setText(R.string.load_more);
					// loadMoreProgress is set together with loadMoreText in onLoad, so it is
					// non-null whenever the text view is.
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
		messageHandler.sendEmptyMessage(2);
	}

	@Override
	protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, View parent) {
		emptyLayout = (RelativeLayout) parent.findViewById(R.id.rlNoTask);
		swipeRefresh = (RecyleviewSwipeRefreshLayout) parent.findViewById(R.id.swipe_container);
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		// Starts the spinner before the first request. It runs until message 2 or 3, or
		// onDataLoaded with a null or empty list, stops it.
		swipeRefresh.setRefreshing(true);
		// The subclass builds its own content in the two-argument overload.
		initView(inflater, parent);
	}

	protected abstract void initView(LayoutInflater inflater, View parent);

	protected abstract void loadMoreData();

	protected abstract void loadData();

	protected abstract void refreshData();

	protected abstract void fillData(List<T> entities);

	@Override
	protected void initContent() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_base_recycler;
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment. Messages 1 and 3 are dropped
	 * while isInvalid is true, but message 2 always resets the footer and spinner.
	 */
	protected Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 1:
					if (isInvalid())
						return;
					ToastUtil.showToast(getActivity(), msg.getData().getString("ERRORMESSAGE"));
					swipeRefresh.setRefreshing(false);
					// Codes 1 and 3 either call onLogout, clear login_status and redirectToLogin,
					// or defer to AppInstance.handleLoginExpired. The return leaves footer state
					// as it was.
					if ((msg.getData().getInt("ERRORCODE") == 3) || (msg.getData().getInt("ERRORCODE") == 1)) {
						if (AppInstance.shouldRedirectToLogin()) {
							onLogout();
							preferences.putBoolean("login_status", false);
							redirectToLogin();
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
				case 3:
					if (isInvalid())
						return;
					// Same footer reset as message 2, followed by the http_error toast.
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
