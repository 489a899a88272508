/*
 * Holds an image URL and a target URL as two strings; the second field is named URL, so its
 * accessors are getURL and setURL.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;

public class HomepageBanner implements Serializable {

    private String imageURL;
    private String URL;

    public String getImageURL() {
        return imageURL;
    }

    public String getURL() {
        return URL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }
}
