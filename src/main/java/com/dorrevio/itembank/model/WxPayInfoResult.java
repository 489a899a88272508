package com.dorrevio.itembank.model;

import java.io.Serializable;

/**
 * WeChat Pay prepay parameters the server returns for an order; the app reads none of them.
 */
public class WxPayInfoResult implements Serializable {
}
