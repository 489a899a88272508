/*
 * Carries a result code and a list of DirectoryThird entries, stored and returned as given.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;
import java.util.List;

public class ThirdBySecondResponse implements Serializable {
    private int resultCode;
    private List<DirectoryThird> result;

    /**
     * Hands back the same list object that was set, so edits made by a caller change this response
     * too.
     */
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
