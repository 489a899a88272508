/*
 * Carries a result code and a list of WrongSubject entries, stored and returned as the same list
 * object.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;
import java.util.List;

public class WrongSubList implements Serializable {
    private int resultCode;
    private List<WrongSubject> result;

    public List<WrongSubject> getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResult(List<WrongSubject> result) {
        this.result = result;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

}
