/*
 * Holds a result code, a result string and an OrderInfo under mes.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;

public class ScoreBuyResponse implements Serializable {

    private int resultCode;
    /**
     * Starts as an empty string, so getResult is not null on a fresh object; setResult(null) can
     * still make it null.
     */
    private String result = "";
    private OrderInfo mes;

    public OrderInfo getMes() {
        return mes;
    }

    public String getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setMes(OrderInfo mes) {
        this.mes = mes;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

}
