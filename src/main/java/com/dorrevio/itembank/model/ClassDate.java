/*
 * Pairs an int result code with a list of date strings; the list is stored and returned as the
 * same reference and stays null until set.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;
import java.util.List;

public class ClassDate implements Serializable {

    private int resultCode;
    private List<String> datelist;

    public List<String> getDatelist() {
        return datelist;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setDatelist(List<String> datelist) {
        this.datelist = datelist;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
