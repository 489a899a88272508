package com.dorrevio.itembank.util;

public class ClickGuard {

    private static final int MIN_CLICK_INTERVAL = 800;

    private static long lastClickTime;

    /**
     * True when called again within MIN_CLICK_INTERVAL ms of the previous click.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < MIN_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
