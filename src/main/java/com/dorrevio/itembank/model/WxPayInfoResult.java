package com.dorrevio.itembank.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * WeChat Pay prepay parameters the server returns for an order, all as strings.
 */
public class WxPayInfoResult implements Serializable {
    private String appid;
    private String partnerid;
    private String prepayid;
    @SerializedName("package")
    private String packageValue;
    private String noncestr;
    private String timestamp;
    private String sign;
}
