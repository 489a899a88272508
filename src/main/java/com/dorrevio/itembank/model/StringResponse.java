/*
 * Serializable server reply with a numeric result code and a string result, both read through
 * getters.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;

public class StringResponse implements Serializable {
    private int resultCode;
    private String result;

    public int getResultCode() {
        return resultCode;
    }

    public String getResult() {
        return result;
    }

}
