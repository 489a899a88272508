/*
 * Holds a result code and a list of ZixunHomepageResult.Sort entries, the same element type
 * HomepageStudy uses for its sort field; the list is returned as stored.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;
import java.util.List;

public class HomepageTab implements Serializable {
    private int resultCode;
    private List<ZixunHomepageResult.Sort> sort;

    public int getResultCode() {
        return resultCode;
    }

    public List<ZixunHomepageResult.Sort> getSort() {
        return sort;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setSort(List<ZixunHomepageResult.Sort> sort) {
        this.sort = sort;
    }
}
