/*
 * Stand-in for com.tencent.liteav.demo.superplayer.SuperPlayerModel of the video player kit, which
 * no package registry serves. It holds what the app hands to the player: a title and the URLs of
 * the qualities with the index to start with.
 */
package com.tencent.liteav.demo.superplayer;

import java.util.ArrayList;
import java.util.List;

public class SuperPlayerModel {

    public String title = "";
    public List<SuperPlayerURL> multiURLs = new ArrayList<>();
    public int playDefaultIndex;

    public static class SuperPlayerURL {
        public String url;

        public SuperPlayerURL(String url, String qualityName) {
            this.url = url;
        }
    }
}
