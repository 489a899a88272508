/*
 * Carries a result code, a list of Subject entries and an isEmpty flag, all stored and returned as
 * given.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;
import java.util.List;

public class SubjectResponse implements Serializable {
    /**
     * isEmpty is a String rather than a boolean, so callers compare text. Nothing ties it to
     * whether list is actually empty.
     */
    private String isEmpty;
    private List<Subject> list;
    private int resultCode;

    public String getIsEmpty() {
        return isEmpty;
    }

    public List<Subject> getList() {
        return list;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setIsEmpty(String isEmpty) {
        this.isEmpty = isEmpty;
    }

    public void setList(List<Subject> list) {
        this.list = list;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
