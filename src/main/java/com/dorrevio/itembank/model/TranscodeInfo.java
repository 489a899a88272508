/*
 * Wraps the list of TranscodeList entries for a video; the getter returns the stored list itself,
 * which is null until set.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;
import java.util.List;

/**
 * 描述视频的转码信息
 */
public class TranscodeInfo implements Serializable {

    private List<TranscodeList> transcodeList;

    public List<TranscodeList> getTranscodeList() {
        return transcodeList;
    }

    public void setTranscodeList(List<TranscodeList> transcodeList) {
        this.transcodeList = transcodeList;
    }
}
