/*
 * Holds an int result code, two strings named t and p, and a UserInfo under result, each set and
 * read through plain accessors.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;

public class LoginResponse implements Serializable {
    private int resultCode;
    private String t;
    private String p;
    /**
     * result stays null until setResult is called, so a caller must check it before using it.
     */
    private UserInfo result;

    public String getP() {
        return p;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getT() {
        return t;
    }

    public UserInfo getResult() {
        return result;
    }

    public void setP(String p) {
        this.p = p;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setT(String t) {
        this.t = t;
    }

    public void setResult(UserInfo result) {
        this.result = result;
    }

}
