/*
 * Pairs a result code with a list of OrderInfo entries; the list is returned as stored, so it is
 * null when never set and is shared with the caller.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;
import java.util.List;

public class OrderListResponse implements Serializable {

    private int resultCode;
    private List<OrderInfo> result;

    public List<OrderInfo> getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResult(List<OrderInfo> result) {
        this.result = result;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
