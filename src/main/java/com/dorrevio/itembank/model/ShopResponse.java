/*
 * Holds a result code, an order id and a result string, each stored and returned without change;
 * orderid and result stay null until their setters run.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;

public class ShopResponse implements Serializable {

    private int resultCode;
    private String orderid;
    private String result;

    public String getOrderid() {
        return orderid;
    }

    public String getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
