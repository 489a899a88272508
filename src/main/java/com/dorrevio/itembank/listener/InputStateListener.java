/*
 * Callback reporting, as one boolean, whether input is now enabled.
 */
package com.dorrevio.itembank.listener;

public interface InputStateListener {
    void onInputStateChanged(boolean isEnable);
}
