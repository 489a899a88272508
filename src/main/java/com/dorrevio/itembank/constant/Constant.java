package com.dorrevio.itembank.constant;

import android.content.Context;

public class Constant {

    /**
     * The application context, set in ItemBank.onCreate.
     */
    public static Context Global_Context;

    public static int times;
}
