/*
 * Broadcast receiver that forwards each received intent, whatever its action or extras, to one
 * optional listener as a bare callback.
 */
package com.dorrevio.itembank.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetWorkReceiver extends BroadcastReceiver {

    private NetworkChangeListener networkChangeListener;

    public interface NetworkChangeListener {
        void onNetworkChanged();
    }

    /**
     * A new listener replaces the old one, and passing null stops forwarding.
     */
    public void setNetworkChangeListener(NetworkChangeListener listener) {
        this.networkChangeListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (networkChangeListener != null) {
            networkChangeListener.onNetworkChanged();
        }
    }
}
