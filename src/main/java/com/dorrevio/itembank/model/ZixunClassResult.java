/*
 * Holds one decoded response: an int result code and a list of entries. Each entry carries the
 * string fields aid, username, title, posttime, videoid, url, imgtype, hits, description and
 * fname, plus a list of photo urls. The class has no logic of its own. Whatever builds the object
 * fills it through the setters, and readers take the same values back unchanged through the
 * getters.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;
import java.util.List;

public class ZixunClassResult implements Serializable {

    private int resultCode;

    /**
     * Stays null until setResult is called, because no empty list is created by default, so
     * readers must check for null before iterating.
     */
    private List<ZixunList> result;

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResult(List<ZixunList> result) {
        this.result = result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public List<ZixunList> getResult() {
        return result;
    }

    /**
     * ZixunList is an inner, non-static class, so each instance is tied to an enclosing
     * ZixunClassResult and cannot be created without one. Serializing an entry also writes that
     * enclosing instance, which works because the outer class is Serializable too.
     */
    public class ZixunList implements Serializable{
        private String aid;
        private String username;
        private String title;
        private String posttime;
        private String videoid;
        private String url;
        private String imgtype;
        /**
         * hits and posttime are kept as the raw strings they were set with, so any numeric or time
         * use needs parsing by the caller.
         */
        private String hits;
        private String description;
        private String fname;
        /**
         * Null unless set, and it may hold any number of urls, including none.
         */
        private List<String> photourl;

        public void setAid(String aid) {
            this.aid = aid;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setPosttime(String posttime) {
            this.posttime = posttime;
        }

        public void setVideoid(String videoid) {
            this.videoid = videoid;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImgtype(String imgtype) {
            this.imgtype = imgtype;
        }

        public void setHits(String hits) {
            this.hits = hits;
        }

        public void setPhotourl(List<String> photourl) {
            this.photourl = photourl;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setFname(String fname) {
            this.fname = fname;
        }

        public String getAid() {
            return aid;
        }

        public String getUsername() {
            return username;
        }

        public String getTitle() {
            return title;
        }

        public String getPosttime() {
            return posttime;
        }

        public String getVideoid() {
            return videoid;
        }

        public String getUrl() {
            return url;
        }

        public String getImgtype() {
            return imgtype;
        }

        public String getHits() {
            return hits;
        }

        public List<String> getPhotourl() {
            return photourl;
        }

        public String getDescription() {
            return description;
        }

        public String getFname() {
            return fname;
        }

    }
}
