/*
 * Holds one video's title, its selectable URLs and the URL currently chosen. selectUrl moves the
 * choice by list index, and isSameSource treats two sources as equal when their titles match.
 */
package com.dorrevio.itembank.widget.TxVideo.model;

import java.util.ArrayList;

public class VideoSource {
    /**
     * 视频标题
     * */
    private String title;

    /**
     * 可选视频地址
     * */
    private ArrayList<VideoUrl> urls;

    /**
     * 当前选中视频地址
     * */
    private VideoUrl current;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<VideoUrl> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<VideoUrl> urls) {
        this.urls = urls;
    }

    public VideoUrl getCurrent() {
        return current;
    }

    public void setCurrent(VideoUrl current) {
        this.current = current;
    }

    public void selectUrl(int index){
        // An out-of-range index leaves current unchanged. urls must have been set first.
        if (index >= 0 && index < urls.size()){
            setCurrent(urls.get(index));
        }
    }

    public boolean isSameSource(VideoSource other){
        if (other != null){
            // Compares titles only, so this source's title must be non-null. The URL lists and the
            // current choice are ignored.
            return title.equals(other.getTitle());
        }
        return false;
    }
}
