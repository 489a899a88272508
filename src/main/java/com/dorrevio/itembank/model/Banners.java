/*
 * A plain serializable holder of four strings: a title, an image URL, a classid and a content URL,
 * each set and read through accessors with no validation or defaults.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;

public class Banners implements Serializable {

    private String title;
    private String imageURL;
    /**
     * classid is kept as a String, so nothing here parses or range-checks it; an unset value reads
     * back as null.
     */
    private String classid;
    private String contentURL;

    public String getClassid() {
        return classid;
    }

    public String getContentURL() {
        return contentURL;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getTitle() {
        return title;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public void setContentURL(String contentURL) {
        this.contentURL = contentURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
