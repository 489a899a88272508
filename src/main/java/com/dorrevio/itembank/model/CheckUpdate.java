/*
 * Holds a version code and name, a minimum code, a URL, a result code and a remark, each stored
 * and returned without checks.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;

public class CheckUpdate implements Serializable {

    private int versioncode;
    /**
     * The accessors for this field are spelled getVersionname and setVersionname, so anything that
     * maps by accessor name sees the property as versionname, while anything that reads fields
     * directly sees versionName.
     */
    private String versionName;
    private int mincode;
    private String url;
    private int resultcode;
    private String remark;

    public int getMincode() {
        return mincode;
    }

    public String getRemark() {
        return remark;
    }

    public int getResultcode() {
        return resultcode;
    }

    public String getUrl() {
        return url;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public String getVersionname() {
        return versionName;
    }

    public void setMincode(int mincode) {
        this.mincode = mincode;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setResultcode(int resultcode) {
        this.resultcode = resultcode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    public void setVersionname(String versionname) {
        this.versionName = versionname;
    }
}
