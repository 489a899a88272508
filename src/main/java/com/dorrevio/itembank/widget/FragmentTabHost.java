/*
 * Tab host that, after each tab switch, tells one listener the new tab id. It also passes the
 * fragment found under that id as its tag in the manager given to setup.
 */
package com.dorrevio.itembank.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;

/**
 * 底部Tab容器, 切换Tab后把新Tab的Fragment一并回调出去
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

    private FragmentManager fragmentManager;
    private OnMyTabChangeListener onMyTabChangeListener;

    public interface OnMyTabChangeListener {
        void onMyTabChanged(String tabId, Fragment fragment);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMyTabChangedListener(OnMyTabChangeListener listener) {
        this.onMyTabChangeListener = listener;
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup(context, manager, containerId);
        // Stored so onTabChanged can look up the tab's fragment. Until setup runs, the listener is
        // not called.
        this.fragmentManager = manager;
    }

    @Override
    public void onTabChanged(String tabId) {
        super.onTabChanged(tabId);
        // The fragment passed on can be null when none is registered under that tag.
        if (onMyTabChangeListener != null && fragmentManager != null) {
            onMyTabChangeListener.onMyTabChanged(tabId, fragmentManager.findFragmentByTag(tabId));
        }
    }
}
