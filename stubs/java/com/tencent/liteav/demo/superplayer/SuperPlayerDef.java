/*
 * Stand-in for com.tencent.liteav.demo.superplayer.SuperPlayerDef of the video player kit, which no
 * package registry serves. Only the constants the app uses.
 */
package com.tencent.liteav.demo.superplayer;

public class SuperPlayerDef {

    public enum PlayerState {
        INIT, PLAYING, PAUSE, END
    }

    public enum PlayerMode {
        WINDOW, FLOAT
    }
}
