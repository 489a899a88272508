/*
 * Shows short toasts through one shared Toast. A repeat of the last message is skipped until two
 * seconds have passed since it was last shown. A different message cancels the old toast and shows
 * a new one.
 */
package com.dorrevio.itembank.util;

import android.content.Context;
import android.widget.Toast;

import java.io.Serializable;

public class ToastUtil implements Serializable {

    static int i;
    private static String lastMessage;
    private static long lastShowTime = 0;
    private static long currentTime = 0;

    /**
     * Shared by every caller and built from the context of whichever call created it.
     */
    protected static Toast toast = null;

    public static void showToast(Context context, String message) {
        if (toast == null) {
            // A null context makes no Toast, here or for a new message below, so nothing is shown.
            if (null != context) {
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                toast.show();
                lastMessage = message;
                lastShowTime = System.currentTimeMillis();
            }
        } else {
            currentTime = System.currentTimeMillis();
            // 相同内容两秒内不重复显示
            if (message.equals(ToastUtil.lastMessage)) {
                // Example: the same text 1,500 ms after the last show is dropped. At 2,500 ms it
                // shows again and restarts the two-second window.
                if (currentTime - lastShowTime > 2000) {
                    lastShowTime = currentTime;
                    toast.show();
                }
            } else if (null != context) {
                ToastUtil.lastMessage = message;
                // Cancels the old toast first so the new text replaces it instead of waiting
                // behind it.
                toast.cancel();
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                toast.setText(message);
                toast.show();
                lastShowTime = currentTime;
            }
        }
    }

    public static void showToast(Context context, int resId) {
        // Resolves the string resource and defers to the String overload, so context must not be
        // null here.
        showToast(context, context.getString(resId));
    }
}
