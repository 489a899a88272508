/*
 * Empty subclass of DingCallBack, so all of its behavior is inherited.
 */
package com.dorrevio.itembank.ddshare;

import com.umeng.socialize.media.DingCallBack;

public class DDShareActivity extends DingCallBack{

}
