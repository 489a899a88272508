/*
 * Pairs an integer result code with one WxPayInfoResult, both set and read through plain
 * accessors; the code reads 0 until set.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;

public class WxPayInfoResponse implements Serializable {
    private int resultCode;		//返回状态
    private WxPayInfoResult result;	//返回结果

    public WxPayInfoResult getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResult(WxPayInfoResult result) {
        this.result = result;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
