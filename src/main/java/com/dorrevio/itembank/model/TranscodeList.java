/*
 * Describes one transcoded output of a video: container format, size, width and height, duration,
 * definition level, checksum, URL, and the audio and video stream lists. Each field is set and
 * read exactly as given, with no checks or conversions.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing this object also writes both stream lists. The concrete lists passed to the setters,
 * and the AudioStreamList and VideoStreamList entries inside them, must therefore be serializable.
 */
public class TranscodeList implements Serializable{

    //视频音频流信息列表
    private List<AudioStreamList> audioStreamList;
    //文件格式
    private String container;
    //描述视频的清晰度
    private int definition;
    //视频时长
    private int duration;
    //视频高度
    private int height;
    //文件的MD5
    private String md5;
    //文件大小
    private long size;
    //视频转码后的url地址
    private String url;
    //视频视频流信息列表
    private List<VideoStreamList> videoStreamList;
    //视频宽度
    private int width;

    public List<AudioStreamList> getAudioStreamList() {
        return audioStreamList;
    }

    public String getContainer() {
        return container;
    }

    /**
     * definition is a bare int, and this class does not map it to any named quality level.
     */
    public int getDefinition() {
        return definition;
    }

    /**
     * duration is an int in unstated units, and this class does no unit conversion.
     */
    public int getDuration() {
        return duration;
    }

    public int getHeight() {
        return height;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * size is a long, so values above 2147483647 fit without overflow, unlike the int fields
     * beside it.
     */
    public long getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public List<VideoStreamList> getVideoStreamList() {
        return videoStreamList;
    }

    public int getWidth() {
        return width;
    }

    public void setAudioStreamList(List<AudioStreamList> audioStreamList) {
        this.audioStreamList = audioStreamList;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    public void setDefinition(int definition) {
        this.definition = definition;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoStreamList(List<VideoStreamList> videoStreamList) {
        this.videoStreamList = videoStreamList;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
