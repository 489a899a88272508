/*
 * Pairs an integer result code with one Subject, both set and read through plain accessors;
 * resultCode reads 0 until it is set.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;

public class SubResponse implements Serializable {
    private int resultCode;
    private Subject result;

    public Subject getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResult(Subject result) {
        this.result = result;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
