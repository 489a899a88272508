/*
 * Stand-in for com.tencent.liteav.demo.superplayer.SuperPlayerView of the video player kit, which no
 * package registry serves. A plain view: it decodes and plays nothing. It shows the title and the
 * URL it would play, tracks the player state and mode, and calls the callback where a mode change
 * calls for it.
 */
package com.tencent.liteav.demo.superplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SuperPlayerView extends FrameLayout {

    public interface OnSuperPlayerViewCallback {
        void onStartFullScreenPlay();

        void onStopFullScreenPlay();

        void onClickFloatCloseBtn();

        void onClickSmallReturnBtn();

        void onStartFloatWindowPlay();
    }

    private OnSuperPlayerViewCallback callback;
    private SuperPlayerDef.PlayerState playerState = SuperPlayerDef.PlayerState.INIT;
    private SuperPlayerDef.PlayerMode playerMode = SuperPlayerDef.PlayerMode.WINDOW;
    private TextView infoView;

    public SuperPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        infoView = new TextView(context);
        infoView.setGravity(Gravity.CENTER);
        infoView.setTextColor(Color.WHITE);
        addView(infoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayerViewCallback(OnSuperPlayerViewCallback callback) {
        this.callback = callback;
    }

    /**
     * "Plays" the URL at playDefaultIndex, or the first one when the index is out of range.
     */
    public void playWithModel(SuperPlayerModel model) {
        String url = "";
        if (model.multiURLs != null && !model.multiURLs.isEmpty()) {
            int index = model.playDefaultIndex >= 0 && model.playDefaultIndex < model.multiURLs.size()
                    ? model.playDefaultIndex : 0;
            url = model.multiURLs.get(index).url;
        }
        playerState = url.isEmpty() ? SuperPlayerDef.PlayerState.INIT : SuperPlayerDef.PlayerState.PLAYING;
        infoView.setText(model.title + "\n" + url);
    }

    public SuperPlayerDef.PlayerState getPlayerState() {
        return playerState;
    }

    public SuperPlayerDef.PlayerMode getPlayerMode() {
        return playerMode;
    }

    public void switchPlayMode(SuperPlayerDef.PlayerMode mode) {
        if (playerMode == mode) {
            return;
        }
        playerMode = mode;
        if (callback != null && mode == SuperPlayerDef.PlayerMode.FLOAT) {
            callback.onStartFloatWindowPlay();
        }
    }

    public void onResume() {
        if (playerState == SuperPlayerDef.PlayerState.PAUSE) {
            playerState = SuperPlayerDef.PlayerState.PLAYING;
        }
    }

    public void onPause() {
        if (playerState == SuperPlayerDef.PlayerState.PLAYING) {
            playerState = SuperPlayerDef.PlayerState.PAUSE;
        }
    }

    public void resetPlayer() {
        playerState = SuperPlayerDef.PlayerState.INIT;
        playerMode = SuperPlayerDef.PlayerMode.WINDOW;
        infoView.setText("");
    }

    public void release() {
        playerState = SuperPlayerDef.PlayerState.END;
    }
}
