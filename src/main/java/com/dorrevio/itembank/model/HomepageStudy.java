/*
 * Gathers several parts in one object: a list of Banners, a Free_class wrapper around a list of
 * VideoInfo, a Video wrapper around another VideoInfo list, a list of ZixunHomepageResult.Sort
 * entries, and a result code. Each wrapper holds just one list, so a caller reaches the videos in
 * two steps, such as getVideo().getVideolist(), and must check both levels for null.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;
import java.util.List;

public class HomepageStudy implements Serializable {

    private List<Banners> banners;
    private Free_class free_class;
    private Video video;
    private List<ZixunHomepageResult.Sort> sort;
    private int resultCode;
    public List<Banners> getBanners() {
        return banners;
    }

    public Free_class getFree_class() {
        return free_class;
    }

    public int getResultCode() {
        return resultCode;
    }

    public List<ZixunHomepageResult.Sort> getSort() {
        return sort;
    }

    public Video getVideo() {
        return video;
    }

    public void setBanners(List<Banners> banners) {
        this.banners = banners;
    }

    public void setFree_class(Free_class free_class) {
        this.free_class = free_class;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setSort(List<ZixunHomepageResult.Sort> sort) {
        this.sort = sort;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    /**
     * As a non-static inner class, each instance holds a reference to an enclosing HomepageStudy,
     * and Java serialization writes that outer object out along with it; Video below works the
     * same way.
     */
    public class Free_class implements Serializable{

        private List<VideoInfo> freelist;

        public List<VideoInfo> getFreelist() {
            return freelist;
        }

        public void setFreelist(List<VideoInfo> freelist) {
            this.freelist = freelist;
        }
    }

    public class Video implements Serializable{

        private List<VideoInfo> videolist;

        public List<VideoInfo> getVideolist() {
            return videolist;
        }

        public void setVideolist(List<VideoInfo> videolist) {
            this.videolist = videolist;
        }
    }
}
