/*
 * Subclasses the JPush message receiver without overriding anything, so only inherited behaviour
 * applies.
 */
package com.dorrevio.itembank.recevier;

import cn.jpush.android.service.JPushMessageReceiver;

public class PushRecevier extends JPushMessageReceiver {

}
