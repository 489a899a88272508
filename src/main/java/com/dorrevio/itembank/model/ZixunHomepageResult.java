/*
 * Holds one response: an int result code and a list of Sort entries, each with fid, name and logo
 * strings, exposed only through plain setters and getters.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;
import java.util.List;

public class ZixunHomepageResult implements Serializable {

    private int resultCode;

    private List<Sort> result;

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResult(List<Sort> result) {
        this.result = result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public List<Sort> getResult() {
        return result;
    }

    /**
     * This is an inner, non-static class, so each Sort needs an enclosing ZixunHomepageResult,
     * which is also written out when a Sort is serialized.
     */
    public class Sort implements Serializable{
        private String fid;
        private String name;
        private String logo;

        public void setFid(String fid) {
            this.fid = fid;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getFid() {
            return fid;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }
    }
}
