/*
 * Wraps a result code and a list of DirectoryFirst entries; getResult returns the stored list
 * itself, which is null until setResult is called.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;
import java.util.List;

public class DirectoryFirstResponse implements Serializable {

    private int resultCode;
    private List<DirectoryFirst> result;

    public List<DirectoryFirst> getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResult(List<DirectoryFirst> result) {
        this.result = result;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
