/*
 * Carries a result code and a Videoinfos holder, which pairs a single VideoInfo named sort with a
 * list of VideoInfo entries.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;
import java.util.List;

public class VideoInfosResponse implements Serializable {
    private int resultCode;
    private Videoinfos result;

    public Videoinfos getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResult(Videoinfos result) {
        this.result = result;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Videoinfos is a non-static inner class, so each instance needs an enclosing
     * VideoInfosResponse to be created and is serialized together with it.
     */
    public class Videoinfos implements Serializable {
        /**
         * sort is one VideoInfo record, not an ordering, and it is stored apart from the
         * videoInfos list.
         */
        private VideoInfo sort;
        private List<VideoInfo> videoInfos;

        public VideoInfo getSort() {
            return sort;
        }

        public List<VideoInfo> getVideoInfos() {
            return videoInfos;
        }

        public void setSort(VideoInfo sort) {
            this.sort = sort;
        }

        public void setVideoInfos(List<VideoInfo> videoInfos) {
            this.videoInfos = videoInfos;
        }
    }
}
