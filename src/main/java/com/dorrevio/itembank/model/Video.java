/*
 * Groups a video's BasicInfo and TranscodeInfo, each set and read through plain accessors and null
 * until set.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;

public class Video implements Serializable {

    //描述视频文件的基础信息
    private BasicInfo basicInfo;

    //描述视频的转码信息
    private TranscodeInfo transcodeInfo;

    public BasicInfo getBasicInfo() {
        return basicInfo;
    }

    public TranscodeInfo getTranscodeInfo() {
        return transcodeInfo;
    }

    public void setBasicInfo(BasicInfo basicInfo) {
        this.basicInfo = basicInfo;
    }

    public void setTranscodeInfo(TranscodeInfo transcodeInfo) {
        this.transcodeInfo = transcodeInfo;
    }
}
