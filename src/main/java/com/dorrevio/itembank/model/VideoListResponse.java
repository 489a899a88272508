/*
 * Carries a result code and a list of VideoInfo entries; getResult returns the stored list itself,
 * which is null until set.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;
import java.util.List;

public class VideoListResponse implements Serializable {
    private int resultCode;
    private List<VideoInfo> result;

    public List<VideoInfo> getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResult(List<VideoInfo> result) {
        this.result = result;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

}
