package com.dorrevio.itembank.model;

import java.io.Serializable;

/**
 * result is whatever the server sends: a message, an icon path or a parsed JSON value.
 */
public class CommonResponse implements Serializable {
    private int resultCode;
    private Object result;

    public int getResultCode() {
        return resultCode;
    }

    public Object getResult() {
        return result;
    }

}
