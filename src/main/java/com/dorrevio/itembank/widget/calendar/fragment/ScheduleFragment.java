/*
 * Shows a month calendar with marked class days above a paged list of the signed-in user's classes
 * for one chosen day. Both lists come from the app's HTTP API. Successes flow into onVideosLoaded,
 * and failures go through errorListener. Both post numbered messages to handler, which stops the
 * spinner and footer and may redirect to login. The shared pageIndex picks the page to request,
 * and whether a response replaces the list or appends to it. Every path that starts a new day or
 * refresh resets pageIndex to 1 before loading. An UPDATEDATA broadcast also triggers a reload,
 * from registration in initViews until onDestroy.
 */
package com.dorrevio.itembank.widget.calendar.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.activity.ZiXunVideoActivity;
import com.dorrevio.itembank.adapter.RecyclerAdapter;
import com.dorrevio.itembank.fragment.CalendarFragment;
import com.dorrevio.itembank.fragment.LoginFragment;
import com.dorrevio.itembank.http.ErrorRespone;
import com.dorrevio.itembank.model.ClassDate;
import com.dorrevio.itembank.model.ClassDateList;
import com.dorrevio.itembank.model.VideoInfo;
import com.dorrevio.itembank.util.ToastUtil;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.widget.RecyleviewSwipeRefreshLayout;
import com.dorrevio.itembank.widget.calendar.CalendarCallback;
import com.dorrevio.itembank.widget.calendar.schedule.ScheduleLayout;
import com.dorrevio.itembank.widget.calendar.schedule.ScheduleRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the calendar's callback, receiving page changes, date clicks and date picks, and as the
 * click listener for the title buttons and the empty-state layout.
 */
public class ScheduleFragment extends BaseFragment implements CalendarCallback, View.OnClickListener {
    /**
     * Year, month and day last set by selectDate or onPageChanged; the month is zero-based as in
     * Calendar, so it indexes monthNames directly.
     */
    private int currentYear, currentMonth, currentDay;
    private LinearLayout titleDateLayout;
    private TextView titleMonthText;
    private TextView titleText;
    private Button menuButton;
    private Button allClassButton;
    private RelativeLayout noTaskLayout;
    public static final String TAG = "ScheduleFragment";
    private String[] monthNames;
    private RecyclerAdapter<VideoInfo> adapter;
    private RecyleviewSwipeRefreshLayout swipeLayout;
    private ScheduleLayout scheduleLayout;
    private ScheduleRecyclerView recyclerView;
    /**
     * Day sent to the class-list request, built as year-MM-dd with two-digit month and day.
     */
    private String selectedDate;
    private TextView loadMoreText;
    private ProgressBar loadProgress;
    private UpdateReceiver updateReceiver;
    /**
     * Login info from AppInstance; only element 0 is sent as the user id, so every request assumes
     * a non-empty array, which onLoadData checks.
     */
    private String[] userIds;
    public static final String ACTION_UPDATE_DATA = "UPDATEDATA";

    /**
     * Message 1 carries an error code and text in its data bundle; 2 means a load finished; 3
     * means a network or result failure with no message. Only case 1 checks isInvalid before
     * touching views.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (!isInvalid()) {
                        ToastUtil.showToast(getActivity(), msg.getData().getString(EXTRA_ERROR_MESSAGE));
                        swipeLayout.setRefreshing(false);
                        // Error codes 1 and 3 are handled as a lost session: either a full
                        // redirect to the login screen with the stored login flag cleared, or
                        // AppInstance's own expiry handling.
                        if ((msg.getData().getInt(EXTRA_ERROR_CODE) == 3 || msg.getData().getInt(EXTRA_ERROR_CODE) == 1)) {
                            if (AppInstance.shouldRedirectToLogin()) {
                                AppInstance.getInstance().getPreferences().putBoolean("login_status", false);

                                redirectToLogin();
                            } else {
                                AppInstance.handleLoginExpired();
                            }
                        } else {
                            // Other errors only reset the load-more footer if a footer load is in
                            // progress.
                            if (swipeLayout.getLoad()) {

                                if (loadMoreText != null)
                                    loadMoreText.setText(R.string.load_more);

                                if (loadProgress != null) loadProgress.setVisibility(View.GONE);

                                swipeLayout.setLoading(false);

                            }
                        }
                    }
                    break;
                case 2:

                    //刷新完成
                    if (swipeLayout.getLoad()) {
                        if (loadProgress != null) loadProgress.setVisibility(View.GONE);

                        swipeLayout.setLoading(false);
                    }
                    swipeLayout.setRefreshing(false);
                    break;
                case 3:
                    // 网络加载失败
                    if (swipeLayout.getLoad()) {
                        if (loadProgress != null) loadProgress.setVisibility(View.GONE);
                        swipeLayout.setLoading(false);

                    }
                    swipeLayout.setRefreshing(false);

                    ToastUtil.showToast(getActivity(), getString(R.string.http_error));
                    break;
            }
        }
    };

    public static ScheduleFragment newInstance() {
        return new ScheduleFragment();
    }

    @Override
    protected void initViews() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPDATE_DATA);

        // Registered here, once per fragment since a new view reuses it, and unregistered in
        // onDestroy. The two calls must stay paired, or the activity leaks the receiver or
        // unregistering throws.
        if (updateReceiver == null) {
            updateReceiver = new UpdateReceiver();
            getActivity().registerReceiver(updateReceiver, filter);
        }

        titleDateLayout = (LinearLayout) findView(R.id.llTitleDate);
        titleMonthText = (TextView) findView(R.id.tvTitleMonth);
        menuButton = (Button) findView(R.id.ivMainMenu);
        allClassButton = (Button) findView(R.id.all_class);
        titleText = (TextView) findView(R.id.tvTitle);
        monthNames = getResources().getStringArray(R.array.calendar_month);
        titleDateLayout.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);

        int month = Calendar.getInstance().get(Calendar.MONTH);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Year text from the calendar_year format followed by the month name, with the month from
        // Calendar as a 0-based index into calendar_month.
        titleMonthText.setText(String.format("%s%s", String.format(getString(R.string.calendar_year), year), monthNames[month]));
        scheduleLayout = (ScheduleLayout) findView(R.id.slSchedule);
        noTaskLayout = (RelativeLayout) findView(R.id.rlNoTask);
        scheduleLayout.setOnCalendarClickListener(this);
        swipeLayout = (RecyleviewSwipeRefreshLayout) findView(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // The spinner starts on and is turned off by handler messages 1, 2 or 3, or by
        // onVideosLoaded when the first response arrives.
        swipeLayout.setRefreshing(true);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                pageIndex = 1;
                refresh();
            }
        });
        initLoadMore();
        menuButton.setOnClickListener(this);
        allClassButton.setOnClickListener(this);
        noTaskLayout.setOnClickListener(this);
        setupRecyclerView();
    }

    private void setupRecyclerView() {

        recyclerView = scheduleLayout.getSchedulerRecyclerView();

        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        SimpleItemAnimator itemAnimator = new DefaultItemAnimator();
        // With change animations off, changed rows are redrawn in place rather than cross-faded.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);

        adapter = new RecyclerAdapter<VideoInfo>(getActivity(), TAG);
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new RecyclerAdapter.OnItemClickListener<VideoInfo>() {
            @Override
            public void onItemClick(View view, int position, VideoInfo item) {
                TextView styleText = (TextView) view.findViewById(R.id.style);
                // A row whose style label equals this marker is treated as not yet watched and may
                // be played; other rows only report a missing replay, and rows with a replay id do
                // nothing on click.
                if (styleText.getText().toString().equals("(未学)")) {
                    // A null mvurl passes both checks and reaches playVideo, which shows the
                    // not-started toast for it.
                    if ("0".equals(item.getMvurl()) || "".equals(item.getMvurl())) {
                        ToastUtil.showToast(getActivity(), "直播未开始");
                        return;
                    } else {
                        playVideo(item);
                    }

                } else {
                    if (item.getVideoid().equals("0") || item.getVideoid().equals("")) {
                        ToastUtil.showToast(getActivity(), "暂无回放");
                    }
                }
            }
        });
    }

    /**
     * Page number for the next class-list request; 1 also means the response replaces the
     * adapter's items.
     */
    private int pageIndex = 1;

    /**
     * selectDate reloads the month's marked days but not the list, so the list for today is
     * requested here after the date string is built.
     */
    private void loadToday() {
        Calendar today = Calendar.getInstance();
        selectDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        selectedDate = "";
        StringBuffer buffer = new StringBuffer();
        buffer.append(today.get(Calendar.YEAR));
        buffer.append("-");
        // Calendar.MONTH is zero-based, hence the +1; month index 2 with day 5 gives the suffix
        // -03-05.
        if ((today.get(Calendar.MONTH) + 1) < 10) {
            buffer.append("0");
        }
        buffer.append(today.get(Calendar.MONTH) + 1);
        buffer.append("-");
        if (today.get(Calendar.DAY_OF_MONTH) < 10) {
            buffer.append("0");
        }
        buffer.append(today.get(Calendar.DAY_OF_MONTH));
        selectedDate = buffer.toString();
        loadVideoList();
    }

    /**
     * Runs the first load: an empty login array sends the user to login before any request that
     * would read userIds[0].
     */
    @Override
    protected void onLoadData() {
        super.onLoadData();
        updateTitle(currentYear, currentMonth, currentDay);
        userIds = AppInstance.getInstance().getLoginInfo();
        if (userIds.length == 0) {
            redirectToLogin();
            return;
        }

        loadToday();
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
    }


    /**
     * The day argument is not used; only year and month reach the title.
     */
    public void updateTitle(int year, int month, int day) {
        titleDateLayout.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
        titleMonthText.setText(String.format("%s%s", String.format(getString(R.string.calendar_year), year), monthNames[month]));
    }

    /**
     * Finishing the host activity after starting the login screen removes this screen from the
     * back stack.
     */
    public void redirectToLogin() {

        CreateFragmentActivity.startFragment(getActivity(), LoginFragment.class, null);
        getActivity().finish();
    }

    /**
     * True once the fragment is detached, so callbacks that arrive late skip UI and resource work.
     */
    public boolean isInvalid() {
        return getActivity() == null || !isAdded();
    }

    /**
     * Turns on footer loading and, on each footer pull, caches the footer's text and progress
     * views on first use, shows loading, and requests the next page.
     */
    public void initLoadMore() {
        swipeLayout.setLoad();
        swipeLayout.setOnLoadListener(new RecyleviewSwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad(View footerView) {
                swipeLayout.setLoading(true);
                if (loadMoreText == null) {
                    loadMoreText = (TextView) footerView.findViewById(R.id.tv_load_more);
                }
                if (loadProgress == null) {
                    loadProgress = (ProgressBar) footerView.findViewById(R.id.pb_load_progress);
                }
                loadProgress.setVisibility(View.VISIBLE);
                loadMoreText.setText(R.string.loading);
                loadNextPage();
            }
        });
    }

    /**
     * Reused for every play; cleared before each put so only the current item's URL is passed on.
     */
    private Map<String, String> playParams = new HashMap<>();

    /**
     * Days of the month that have classes, rebuilt from each successful marked-days response.
     */
    private List<Integer> markedDays = new ArrayList<>();

    /**
     * Requests page pageIndex of classes for selectedDate; callers must set both fields first.
     */
    private void loadVideoList() {

        Response.Listener<ClassDateList> classListListener = new Response.Listener<ClassDateList>() {

            @Override
            public void onResponse(ClassDateList classDateList) {
                if (classDateList.getResultCode() == 200) {
                    // Only the first page decides the empty view and clears old rows. A failed
                    // first page leaves the previous rows on screen.
                    if (pageIndex == 1) {
                        if (classDateList.getResult().size() > 0) {
                            noTaskLayout.setVisibility(View.GONE);
                        } else {
                            noTaskLayout.setVisibility(View.VISIBLE);
                        }
                        adapter.clearItems();
                    }
                    onVideosLoaded(classDateList.getResult());
                } else if (!isInvalid()) {
                    // Any other code ends the load as a failure with no usable error body.
                    handler.sendEmptyMessage(3);
                }

            }
        };
        AppInstance.getInstance().getApi().getMyClassList(userIds[0], AppUtils.getUdid(getActivity()), selectedDate, String.valueOf(pageIndex), classListListener, errorListener);
    }


    /**
     * Sets the footer text to load more or no more, appends items, advances pageIndex and posts
     * message 2 to stop the spinner and footer loading.
     */
    protected void onVideosLoaded(List<VideoInfo> videoInfos) {
        // A null list returns before pageIndex advances, so the same page is requested again next
        // time.
        if (videoInfos == null) {
            swipeLayout.setRefreshing(false);
            return;
        }

        if (videoInfos.size() == 0) {

            swipeLayout.setRefreshing(false);
        }
        if (loadMoreText != null) loadMoreText.setText(R.string.load_more);

        if (videoInfos.size() > 0) {
            // A page of exactly seven items keeps load-more available, and any smaller non-empty
            // page shows no more. For example, seven items then three: the second page sets no
            // more, and pageIndex becomes 3.
            if (videoInfos.size() == 7) {
                // A full first page switches load-more on again after a short one switched it off.
                if (pageIndex == 1) {
                    swipeLayout.setLoad();
                }
                if (loadMoreText != null) {
                    loadMoreText.setText(R.string.load_more);
                    // loadProgress is cached together with loadMoreText in the footer listener, so
                    // it is set whenever the text view is.
                    loadProgress.setVisibility(View.GONE);
                }
            } else {
                // Load-more is switched off only when the first page is already short, until a full
                // first page switches it on again.
                if (pageIndex == 1) {
                    swipeLayout.hideFooter();
                }
                if (loadMoreText != null) {
                    loadMoreText.setText(R.string.no_more);
                    loadProgress.setVisibility(View.GONE);
                }
            }

            addVideos(videoInfos);
        } else {
            if (loadMoreText != null) {
                loadMoreText.setText(R.string.no_more);
                loadProgress.setVisibility(View.GONE);
            }

        }
        // The index advances after every non-null response, even an empty one. It decides the page
        // asked for next, and whether the next response clears the adapter and updates the empty
        // view.
        pageIndex++;
        handler.sendEmptyMessage(2);
    }

    private void addVideos(List<VideoInfo> videoInfos) {
        adapter.addItems(videoInfos);
    }

    private void loadNextPage() {
        loadVideoList();
    }

    /**
     * Returns the index of the month calendar's current item.
     */
    public int getCurrentMonthPosition() {
        return scheduleLayout.getMonthCalendar().getCurrentItem();
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup parent) {
        return inflater.inflate(R.layout.fragment_schedule, parent, false);
    }

    private void refresh() {
        pageIndex = 1;
        loadVideoList();
    }


    /**
     * Updates the title and requests marked days for the month as year-MM, for example month index
     * 8 gives "-09". The list for the day is not loaded here.
     */
    private void selectDate(int year, int month, int day) {
        pageIndex = 1;
        currentYear = year;
        currentMonth = month;
        currentDay = day;
        updateTitle(currentYear, currentMonth, currentDay);
        int realMonth = currentMonth + 1;
        String selectedMonth = "";
        if (realMonth < 10) {
            selectedMonth = year + "-0" + realMonth;
        } else {
            selectedMonth = year + "-" + realMonth;
        }
        loadMarkedDays(selectedMonth);
    }


    /**
     * The request date is a year-month string; each returned entry keeps only the part after its
     * last hyphen.
     */
    private void loadMarkedDays(String date) {

        Response.Listener<ClassDate> classDateListener = new Response.Listener<ClassDate>() {

            @Override
            public void onResponse(ClassDate classDate) {
                if (classDate.getResultCode() == 200) {
                    markedDays.clear();

                    for (int i = 0; i < classDate.getDatelist().size(); i++) {
                        String day = classDate.getDatelist().get(i);
                        String[] daySplit = day.split("-");
                        day = daySplit[daySplit.length - 1];
                        // One leading zero is removed before parsing, so "07" becomes 7 while "10"
                        // stays 10.
                        if (day.length() > 1 && day.substring(0, 1).equals("0")) {
                            day = day.substring(1);
                        }
                        markedDays.add(Integer.valueOf(day));
                    }
                }
                // Runs even when the result code is not 200, and then passes on the days from the
                // previous successful response.
                scheduleLayout.setTaskHints(markedDays);
            }
        };
        AppInstance.getInstance().getApi().getMyClassDate(userIds[0], AppUtils.getUdid(getActivity()), date, classDateListener, errorListener);
    }

    /**
     * Swiping to another month only changes the title; marked days and the list stay as they were.
     */
    @Override
    public void onPageChanged(int year, int month, int day) {
        currentYear = year;
        currentMonth = month;
        currentDay = day;
        updateTitle(year, month, day);
    }

    /**
     * Tapping a day reloads its class list from page 1 but keeps the month's marked days.
     */
    @Override
    public void onDateClicked(int year, int month, int day) {
        pageIndex = 1;
        this.selectedDate = "";
        StringBuffer buffer = new StringBuffer();
        buffer.append(year);
        buffer.append("-");
        if ((month + 1) < 10) {
            buffer.append("0");
        }
        buffer.append(month + 1);
        buffer.append("-");
        if (day < 10) {
            buffer.append("0");
        }
        buffer.append(day);
        this.selectedDate = buffer.toString();
        loadVideoList();
    }

    @Override
    public void onDatePicked(int year, int month, int day) {
        selectDate(year, month, day);

    }

    /**
     * Only URLs ending in .flv are played, under the QUALITY_40 key; null or empty URLs show the
     * not-started message.
     */
    private void playVideo(VideoInfo item) {
        if (item.getMvurl() != null) {
            if (!item.getMvurl().equals("")) {
                if (item.getMvurl().endsWith(".flv")) {
                    playParams.clear();
                    playParams.put(ZiXunVideoActivity.QUALITY_40, item.getMvurl());
                    playVideoUrl(playParams, item.getTitle());
                } else {
                    ToastUtil.showToast(getActivity(), getString(R.string.video_format_error));
                }
            } else {
                ToastUtil.showToast(getActivity(), getString(R.string.living_not_start));
            }
        } else {
            ToastUtil.showToast(getActivity(), getString(R.string.living_not_start));
        }
    }

    /**
     * Op 0 removes the hint for currentDay; any other value adds it.
     */
    private void toggleCalendar(int op) {
        if (op == 0) {
            scheduleLayout.removeTaskHint(currentDay);
        } else {
            scheduleLayout.addTaskHint(currentDay);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.all_class:
                // Assumes the parent fragment is a CalendarFragment; it switches the parent to the
                // fragment registered under this name.
                CalendarFragment fragment = (CalendarFragment) getParentFragment();
                fragment.showFragment("AllClassFragment");
                break;
            case R.id.ivMainMenu:
                // Moves the month calendar to today.
                scheduleLayout.getMonthCalendar().setTodayToView();
                break;
        }
    }


    /**
     * Any broadcast with ACTION_UPDATE_DATA reloads page 1 of the current selected day.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case ACTION_UPDATE_DATA:
                    refresh();
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews.
        getActivity().unregisterReceiver(updateReceiver);
    }

    /**
     * Asks for confirmation first; only the positive button starts playback, and the empty
     * negative listener lets the dialog just close.
     */
    public void showPlayDialog(final Map<String, String> params, final String title) {
        if (isInvalid()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.no_wifi_play_or_not);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playVideoUrl(params, title);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    private void playVideoUrl(Map<String, String> params, String title) {
        // The map is cast to HashMap so it can go in the Intent as a Serializable extra; callers
        // must pass a HashMap or the cast fails.
        startActivity(new Intent(getActivity(), ZiXunVideoActivity.class).putExtra("urls", (HashMap<String, String>) params).putExtra("title", title));
    }

    /**
     * Turns Volley errors into handler message 1 with the error's result code and text. Errors
     * that are not an ErrorRespone, or that throw while being read, end up as message 3 through
     * the catch.
     */
    protected Response.ErrorListener errorListener = new Response.ErrorListener() {

        public void onErrorResponse(VolleyError error) {
            try {
                if (isInvalid()) {
                    return;
                }
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                message.what = 1;
                ErrorRespone errorResponse = (ErrorRespone) error;
                bundle.putInt(EXTRA_ERROR_CODE, errorResponse.getResultCode());
                // An empty server message is replaced by the generic HTTP error text so the toast
                // is never blank.
                if (!errorResponse.getResult().equals("")) {
                    bundle.putString(EXTRA_ERROR_MESSAGE, errorResponse.getResult());
                } else {
                    bundle.putString(EXTRA_ERROR_MESSAGE, getString(R.string.http_error));
                }

                message.setData(bundle);
                handler.sendMessage(message);

            } catch (Exception e) {

                if (isInvalid()) {
                    return;
                }
                handler.sendEmptyMessage(3);

                e.printStackTrace();
            }

        }
    };

    /**
     * Bundle keys shared by errorListener, which writes them, and handler case 1, which reads
     * them.
     */
    private static final String EXTRA_ERROR_MESSAGE = "ERRORMESSAGE";
    private static final String EXTRA_ERROR_CODE = "ERRORCODE";
}
