/*
 * Pairs an integer result code with one VideoInfo, both set and read as given; resultCode reads 0
 * until set.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;

public class VideoClassInfo implements Serializable {
    private int resultCode;
    private VideoInfo result;

    public VideoInfo getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResult(VideoInfo result) {
        this.result = result;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
