package com.dorrevio.itembank.model;

import java.io.Serializable;

/**
 * One video stream of a transcode, as the video info request returns it.
 */
public class VideoStreamList implements Serializable {

    private long bitrate;
    private int height;
    private int width;
    private String codec;
    private int fps;
}
