/*
 * Wraps one Video with a status code. Unlike the int result codes in the other responses here,
 * this code is a String, so it is compared as text.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;

public class VideoResult implements Serializable {
    private Video result;	//返回结果
    private String resultcode;		//返回状态

    public Video getResult() {
        return result;
    }

    public String getResultcode() {
        return resultcode;
    }

    public void setResult(Video result) {
        this.result = result;
    }

    public void setResultcode(String resultcode) {
        this.resultcode = resultcode;
    }
}
