/*
 * Pairs a result code with a single OrderInfo under result, which stays null until setResult is
 * called.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;

public class OrderResponse implements Serializable {

    private int resultCode;
    private OrderInfo result;

    public OrderInfo getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResult(OrderInfo result) {
        this.result = result;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

}
