/*
 * Pairs an int result code with a list of VideoInfo items; the list reference is stored as given,
 * so later changes to it are visible through getResult.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;
import java.util.List;

public class ClassDateList implements Serializable {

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
