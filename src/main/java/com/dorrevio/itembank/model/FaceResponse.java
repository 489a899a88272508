/*
 * Carries a result code, a single Banners object and a list of Face entries, each Face holding a
 * title, aid, post time, URL, hit count and picture path as strings. getListSize and both toString
 * methods give short summaries, and getPicurl turns the stored picture path into a full address.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;
import java.util.List;

public class FaceResponse implements Serializable {

    private int resultCode;
    private Banners banners;
    private List<Face> list;

    public Banners getBanners() {
        return banners;
    }

    public List<Face> getList() {
        return list;
    }

    /**
     * Guards against a list that was never set, so callers get 0 instead of a
     * NullPointerException; an empty list also gives 0.
     */
    public int getListSize() {
        if (list != null) {
            return list.size();
        }

        return 0;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setBanners(Banners banners) {
        this.banners = banners;
    }

    public void setList(List<Face> list) {
        this.list = list;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        // Prints the list's size through getListSize rather than its entries, so a null list shows
        // as 0; the banners field is left out.
        return "FaceResponse{" +
                "resultCode=" + resultCode +
                ", list=" + getListSize() +
                '}';
    }

    /**
     * As a non-static inner class, each Face keeps a reference to an enclosing FaceResponse and
     * can only be created through one.
     */
    public class Face implements Serializable {

        private String title;
        private String aid;
        private String posttime;
        private String url;
        private String hits;
        private String picurl;

        @Override
        public String toString() {
            // picurl is not part of this text.
            return "Face{" +
                    "title='" + title + '\'' +
                    ", aid='" + aid + '\'' +
                    ", posttime='" + posttime + '\'' +
                    ", url='" + url + '\'' +
                    ", hits='" + hits + '\'' +
                    '}';
        }

        public String getAid() {
            return aid;
        }

        public String getHits() {
            return hits;
        }

        public String getPicurl() {
            // A null path gives an empty string. Any other value, even an empty one, is appended
            // to the fixed upload prefix, so "a.jpg" becomes the prefix followed by "a.jpg".
            return picurl == null ? "" : "http://media.example/upload_files/" + picurl;
        }

        public String getPosttime() {
            return posttime;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public void setAid(String aid) {
            this.aid = aid;
        }

        public void setHits(String hits) {
            this.hits = hits;
        }

        public void setPicurl(String picurl) {
            this.picurl = picurl;
        }

        public void setPosttime(String posttime) {
            this.posttime = posttime;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
