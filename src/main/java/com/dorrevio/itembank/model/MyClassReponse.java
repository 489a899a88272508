/*
 * Wraps a result code and a list of DirectoryThird items; the list is stored and returned by
 * reference and is null until setResult is called.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;
import java.util.List;

public class MyClassReponse implements Serializable {

    private int resultCode;
    private List<DirectoryThird> result;

    public List<DirectoryThird> getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResult(List<DirectoryThird> result) {
        this.result = result;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

}
