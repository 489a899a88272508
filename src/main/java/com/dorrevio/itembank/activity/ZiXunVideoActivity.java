/*
 * Plays a video in a SuperPlayerView and adapts playback to network changes. The video comes
 * either from quality URLs passed in the intent or from URLs fetched by video id through the app
 * API. onCreate picks the source, and loadVideo requests the URLs, sorts them into qualityUrls by
 * file suffix and hands them to playVideo. errorListener and handler turn failures into toasts or
 * a return to the login screen. The network receiver calls onNetworkChanged, which resumes or
 * reloads on WiFi, pauses and asks on mobile data, and pauses when nothing is connected. The
 * videoPending, active and wifiWhileAway flags are shared between these paths so that only one
 * video request is out at a time and a WiFi change seen while away is replayed in onResume.
 */
package com.dorrevio.itembank.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.constant.Constant;
import com.dorrevio.itembank.fragment.LoginFragment;
import com.dorrevio.itembank.http.ErrorRespone;
import com.dorrevio.itembank.model.TranscodeList;
import com.dorrevio.itembank.model.VideoResult;
import com.dorrevio.itembank.model.ZixunClassResult;
import com.dorrevio.itembank.recevier.NetWorkReceiver;
import com.dorrevio.itembank.util.ToastUtil;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.widget.MyRelativeLayout;
import com.dorrevio.itembank.widget.SlidingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZiXunVideoActivity extends BaseActivity implements NetWorkReceiver.NetworkChangeListener,
        SuperPlayerView.OnSuperPlayerViewCallback {

    public static final String TAG = "ZiXunVideoActivity";
    /**
     * Bundle keys by which errorListener passes the error code and text to handler.
     */
    private static final String ERROR_MESSAGE_KEY = "ERRORMESSAGE";
    private static final String ERROR_CODE_KEY = "ERRORCODE";
    /**
     * Quality labels, used both as keys of qualityUrls and as the names given to each
     * SuperPlayerURL; the number matches the suffix of the transcoded file name, so a URL ending
     * in 40.mp4 goes under QUALITY_40.
     */
    public final static String QUALITY_40 = "原画";
    public final static String QUALITY_30 = "高清";
    public final static String QUALITY_20 = "标清";
    public final static String QUALITY_10 = "流畅";
    /**
     * Request and result codes that onActivityResult compares before resetting Constant.times.
     */
    public final static int REQUEST_CODE = 100;
    public final static int RESULT_CODE = 200;
    private LinearLayout layout;
    private NetWorkReceiver networkReceiver;

    private SuperPlayerView playerView;
    private TextView descriptionView;
    private MyRelativeLayout relativeLayout;
    /**
     * Item from the webdata extra; loadVideo uses it again whenever a network change finds
     * qualityUrls empty.
     */
    private ZixunClassResult.ZixunList zixunItem;

    /**
     * Quality label to URL, filled by loadVideo or copied from the urls extra; its size tells the
     * network paths whether the URLs are known (resume) or must be fetched again (loadVideo).
     */
    private Map<String, String> qualityUrls = new HashMap<>();
    /**
     * Labels that have a URL, ordered from QUALITY_10 up to QUALITY_40, rebuilt by each loadVideo.
     */
    private List<String> availableQualities = new ArrayList<>();
    /**
     * True while a video request is out whose answer may play. The mobile-data prompt clears it, so
     * only an OK there plays the video.
     */
    private boolean videoPending;
    /**
     * Set when WiFi comes back while this screen is away in window mode; onResume handles that
     * change then.
     */
    private boolean wifiWhileAway;

    /**
     * Subclasses may return false to skip binding the SlidingLayout in onCreate.
     */
    protected boolean isSlidingEnabled() {
        return true;
    }

    /**
     * Routes connectivity broadcasts to onNetworkChanged; onDestroy unregisters the receiver.
     */
    private void registerNetworkReceiver() {
        networkReceiver = new NetWorkReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
        networkReceiver.setNetworkChangeListener(this);

    }

    /**
     * While a video plays, back moves it to the floating window instead of leaving; otherwise the
     * player is reset and the screen closes.
     */
    private void handleBackPress() {
        if (playerView.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING) {
            playerView.switchPlayMode(SuperPlayerDef.PlayerMode.FLOAT);
        } else {
            playerView.resetPlayer();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            // Constant.times is reset only when the request and result codes match and AppInstance
            // holds a login.
            if (AppInstance.getInstance().getLoginInfo().length == 0) {
                return;
            }

            Constant.times = 0;
        }
    }

    /**
     * 点击悬浮窗关闭按钮回调
     */
    @Override
    public void onClickFloatCloseBtn() {
        // Closing the floating window ends both playback and this screen.
        playerView.resetPlayer();
        finish();
    }

    /**
     * 点击小窗模式下的返回按钮
     */
    @Override
    public void onClickSmallReturnBtn() {
        handleBackPress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zixun_video);
        AppUtils.setTransparentStatusBar(this);
        layout = (LinearLayout) findViewById(R.id.ll);

        // On KitKat and later the layout is resized using the status bar height from AppUtils.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusHeight = AppUtils.getStatusBarHeight(this);
            AppUtils.setViewFullWidthHeight(this, layout, statusHeight);
        }

        // Views come first: the receiver registered next reports to onNetworkChanged, which reads
        // playerView.
        initViews();
        // Keeps the display on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        registerNetworkReceiver();

        // A webdata item means the URLs must be fetched by video id; a urls map is played as given
        // and copied into qualityUrls, so later network changes resume instead of fetching.
        if (getIntent() != null && getIntent().getSerializableExtra("webdata") != null) {

            zixunItem = (ZixunClassResult.ZixunList) getIntent().getSerializableExtra("webdata");
            loadVideo(zixunItem);
            descriptionView.setText(zixunItem.getDescription());
        } else if (getIntent().getSerializableExtra("urls") != null) {
            qualityUrls.putAll((Map<String, String>) getIntent().getSerializableExtra("urls"));
            playVideo(qualityUrls, getIntent().getStringExtra("title"));
        }

        if (isSlidingEnabled()) {
            SlidingLayout slidingLayout = new SlidingLayout(this);
            slidingLayout.bindActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        // release is called in every case, but the reset is skipped in floating mode.
        playerView.release();
        if (playerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
            playerView.resetPlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // active tells onNetworkChanged the screen is away; a floating player keeps running,
        // anything else pauses.
        active = false;
        if (playerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
            playerView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning to the screen brings a playing floating video back into the window.
        if (playerView.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING) {
            playerView.onResume();
            if (playerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FLOAT) {
                playerView.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
            }
        }
        // active must be true before the replay below, otherwise onNetworkChanged would take the
        // away branch and set wifiWhileAway again.
        active = true;
        // A WiFi change recorded while away is handled now, as if the broadcast had just arrived.
        if (wifiWhileAway) {
            wifiWhileAway = false;
            onNetworkChanged();
        }
    }

    /**
     * 开启悬浮窗播放
     */
    @Override
    public void onStartFloatWindowPlay() {
        // Sends the user to the home screen so the floating window plays over it.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * 开始全屏播放
     */
    @Override
    public void onStartFullScreenPlay() {
        // Hides the surrounding views so the player fills the screen; onStopFullScreenPlay
        // restores them.
        layout.setVisibility(View.GONE);
        relativeLayout.setVisibility(View.GONE);
    }

    /**
     * 结束全屏播放
     */
    @Override
    public void onStopFullScreenPlay() {
        layout.setVisibility(View.VISIBLE);
        relativeLayout.setVisibility(View.VISIBLE);
        AppUtils.setTransparentStatusBar(this);
    }

    /**
     * Builds the player model from the quality map in a fixed order, highest number first, and
     * skips labels without a URL.
     */
    private void playVideo(Map<String, String> urls, String title) {
        SuperPlayerModel model = new SuperPlayerModel();
        model.title = title;
        model.multiURLs = new ArrayList<>();
        if (urls != null) {
            if (urls.get(QUALITY_40) != null)
                model.multiURLs.add(new SuperPlayerModel.SuperPlayerURL(urls.get(QUALITY_40), QUALITY_40));
            if (urls.get(QUALITY_30) != null)
                model.multiURLs.add(new SuperPlayerModel.SuperPlayerURL(urls.get(QUALITY_30), QUALITY_30));
            if (urls.get(QUALITY_20) != null)
                model.multiURLs.add(new SuperPlayerModel.SuperPlayerURL(urls.get(QUALITY_20), QUALITY_20));
            if (urls.get(QUALITY_10) != null)
                model.multiURLs.add(new SuperPlayerModel.SuperPlayerURL(urls.get(QUALITY_10), QUALITY_10));
        }
        //矫正默认清晰度
        if (model.multiURLs.size() > 0) {
            model.playDefaultIndex = model.multiURLs.size() - 1;
        }

        playerView.playWithModel(model);

    }

    private void initViews() {
        playerView = (SuperPlayerView) findViewById(R.id.video_player_item_1);
        playerView.setPlayerViewCallback(this);
        descriptionView = (TextView) findViewById(R.id.description);
        relativeLayout = (MyRelativeLayout) findViewById(R.id.myrl);

    }

    @Override
    public void onNetworkChanged() {
        // A missing connectivity service is treated as no network.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            new AlertDialog.Builder(ZiXunVideoActivity.this).setTitle(R.string.tips)
                    .setMessage(R.string.no_network_check).show();
        } else {
            // Walks every network; the first connected entry of WiFi or mobile type decides the
            // action and returns, so WiFi takes effect only when it comes before a connected
            // mobile entry in the array.
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null) {
                for (int i = 0; i < networkInfo.length; i++) {
                    //判断当前网络状态是否为连接状态
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        if (networkInfo[i].getType() == ConnectivityManager.TYPE_WIFI) {//WiFi 下恢复播放或重新加载视频
                            if (networkInfo[i].isConnected()) {
                                if (playerView.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING) {
                                    // An empty qualityUrls means the URLs were never fetched or a
                                    // fetch is still out, so loadVideo runs (and returns at once
                                    // if videoPending); otherwise playback resumes.
                                    if(qualityUrls.size() ==0){
                                        loadVideo(zixunItem);
                                    }else{
                                        playerView.onResume();
                                    }

                                    // Coming back on WiFi also returns a floating video to the
                                    // window.
                                    if (playerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FLOAT) {
                                        playerView.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
                                    }
                                } else if (!active) {
                                    // Away in window mode nothing plays unseen: the change waits for onResume.
                                    wifiWhileAway = true;
                                } else {
                                    if(qualityUrls.size() ==0){
                                        loadVideo(zixunItem);
                                    }else{
                                        playerView.onResume();
                                    }
                                }

                                // Returning stops the loop, so a later mobile entry in the array
                                // cannot also prompt.
                                return;
                            }
                        } else if (networkInfo[i].getType() == ConnectivityManager.TYPE_MOBILE) {//移动数据下暂停播放并询问是否继续
                            if (networkInfo[i].isConnected()) {
                                // On mobile data, playback pauses, except in floating mode, until
                                // the user answers the prompt.
                                if (playerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
                                    playerView.onPause();
                                }
                                // An answer still out does not play; OK loads the video again.
                                videoPending = false;
                                new AlertDialog.Builder(ZiXunVideoActivity.this).setTitle(R.string.warm_prompt)
                                        .setMessage(R.string.use_datatraffic_continue_or_not)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // OK either fetches the URLs, if none are known, or
                                                // resumes the paused player.
                                                if (playerView.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING) {
                                                    if(qualityUrls.size() ==0){
                                                        loadVideo(zixunItem);
                                                    }else{
                                                        playerView.onResume();
                                                    }

                                                    if (playerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FLOAT) {
                                                        playerView.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
                                                    }
                                                }else{
                                                    if(qualityUrls.size()==0){
                                                        loadVideo(zixunItem);
                                                    }else{
                                                        playerView.onResume();
                                                    }
                                                }
                                            }

                                        })
                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                            // Cancel does nothing, so a paused player stays
                                            // paused.
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }

                                        }).show();
                                return;
                            }
                        }
                    } else if (networkInfo[i].getState() == NetworkInfo.State.DISCONNECTED) {
                        // A disconnected entry shows the error toast and pauses only when it is
                        // the last in the array, so the toast appears at most once per call.
                        if (i == networkInfo.length - 1) {
                            Toast.makeText(this, getString(R.string.error1),
                                    Toast.LENGTH_SHORT).show();

                            if (playerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
                                playerView.onPause();
                            }
                        }
                    }
                }
            } else {
                // A null network list is handled as no connection: pause unless floating, then
                // tell the user.
                if (playerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
                    playerView.onPause();
                }
                new AlertDialog.Builder(ZiXunVideoActivity.this).setTitle(R.string.warm_prompt)
                        .setMessage(R.string.no_network_connection).show();
            }
        }

    }

    /**
     * Failure path of getVideoUrl; clearing videoPending lets the next network change request the
     * video again.
     */
    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            videoPending = false;
            try {
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                // what 1 carries the server's code and text; an empty server text falls back to
                // the http_error string.
                msg.what = 1;
                // A VolleyError that is not an ErrorRespone throws here. The catch then posts what
                // 2, which handleMessage shows as the http_error toast.
                ErrorRespone errorRespone = (ErrorRespone) error;
                bundle.putInt(ERROR_CODE_KEY, errorRespone.getResultCode());
                if (!errorRespone.getResult().equals("")) {
                    bundle.putString(ERROR_MESSAGE_KEY, errorRespone.getResult());
                } else {
                    bundle.putString(ERROR_MESSAGE_KEY, getString(R.string.http_error));
                }
                msg.setData(bundle);
                handler.sendMessage(msg);
            } catch (Exception e) {
                handler.sendEmptyMessage(2);
                e.printStackTrace();
            }
        }
    };
    /**
     * False between onPause and onResume; onNetworkChanged reads it to defer WiFi handling.
     */
    protected boolean active = true;
    /**
     * Shows the errors posted by errorListener on the main thread.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtil.showToast(ZiXunVideoActivity.this, msg.getData().getString(ERROR_MESSAGE_KEY));
                    // Result code 3 marks the login as ended: login_status is cleared, the login
                    // screen opens and this one closes.
                    if (msg.getData().getInt(ERROR_CODE_KEY) == 3) {
                        AppInstance.getInstance().getPreferences().putBoolean("login_status", false);
                        CreateFragmentActivity.startFragment(ZiXunVideoActivity.this, LoginFragment.class, null);
                        finish();
                    }
                    break;
                case 2:
                    Toast.makeText(ZiXunVideoActivity.this, getString(R.string.http_error), Toast.LENGTH_SHORT)
                            .show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Clears the old URLs, requests new ones by video id and plays them when the answer arrives.
     */
    private void loadVideo(final ZixunClassResult.ZixunList item) {
        // One request at a time: a network change while the answer is out sends no second one.
        if (videoPending)
            return;
        videoPending = true;
        qualityUrls.clear();
        availableQualities.clear();
        Response.Listener<VideoResult> videoListener = new Response.Listener<VideoResult>() {

            @Override
            public void onResponse(VideoResult response) {
                // The answer is dropped if videoPending was cleared while the request was out;
                // otherwise clearing it here lets the next loadVideo send a new request.
                if (!videoPending)
                    return;
                videoPending = false;
                // Only a result code of "200" plays; any other answer leaves the screen as it is,
                // without a toast.
                if (response != null && response.getResultcode().equals("200")) {
                    if (response.getResult().getTranscodeInfo() != null) {
                        List<TranscodeList> src = response.getResult().getTranscodeInfo().getTranscodeList();
                        // Each transcode goes under the label matching its file suffix, e.g. a URL
                        // ending in 30.mp4 under QUALITY_30; a later URL with the same suffix
                        // replaces an earlier one, and other suffixes are ignored.
                        for (TranscodeList child : src) {
                            if (child.getUrl().endsWith("40.mp4")) {
                                qualityUrls.put(QUALITY_40, child.getUrl());
                            } else if (child.getUrl().endsWith("30.mp4")) {
                                qualityUrls.put(QUALITY_30, child.getUrl());
                            } else if (child.getUrl().endsWith("20.mp4")) {
                                qualityUrls.put(QUALITY_20, child.getUrl());
                            } else if (child.getUrl().endsWith("10.mp4")) {
                                qualityUrls.put(QUALITY_10, child.getUrl());
                            }
                        }
                        // 记录可用的清晰度
                        addAvailableQuality(QUALITY_10);
                        // The call order makes availableQualities ascend from QUALITY_10 to
                        // QUALITY_40.
                        addAvailableQuality(QUALITY_20);
                        addAvailableQuality(QUALITY_30);
                        addAvailableQuality(QUALITY_40);
                    }
                    if (qualityUrls.size() > 0) {
                        playVideo(qualityUrls, item.getTitle());
                    } else if (qualityUrls.size() == 0) {
                        ToastUtil.showToast(ZiXunVideoActivity.this, getString(R.string.no_video));
                    }
                }
            }
        };

        // errorListener handles a failed request and resets videoPending.
        AppInstance.getInstance().getApi().getVideoUrl(item.getVideoid(), videoListener, errorListener);
    }

    /**
     * Adds the label only if qualityUrls holds a URL for it; a label already listed is added
     * again.
     */
    public void addAvailableQuality(String quality) {
        if (qualityUrls.get(quality) != null) {
            availableQualities.add(quality);
        }
    }

    /**
     * Asks before playing the given URLs; OK plays them through playVideo, and cancel does
     * nothing.
     */
    public void showPlayConfirmDialog(final Map<String, String> urls, final String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.no_wifi_play_or_not);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playVideo(urls, title);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }

        });
        builder.create().show();
    }

}
