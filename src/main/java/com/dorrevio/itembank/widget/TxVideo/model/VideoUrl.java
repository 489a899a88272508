/*
 * A Parcelable value holding a playback URL, a definition label and an enabled flag that starts
 * out true.
 */
package com.dorrevio.itembank.widget.TxVideo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频url模型类
 * */

public class VideoUrl implements Parcelable{

    /**
     * 视频播放地址
     * */
    private String url;

    /**
     *  视频画质
     * */
    private String definition;

    /**
     * 是否可用
     * */
    private boolean enabled = true;


    public VideoUrl(){

    }

    public String getUrl() {
        return url;
    }

    public String getDefinition() {
        return definition;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Fields are written as url, definition, enabled, and the Parcel constructor must read
        // them back in that same order. The boolean travels as int 1 or 0.
        parcel.writeString(url);
        parcel.writeString(definition);
        parcel.writeInt(enabled?1:0);
    }

    public static final Creator<VideoUrl> CREATOR = new Creator<VideoUrl>() {
        @Override
        public VideoUrl createFromParcel(Parcel source) {
            return new VideoUrl(source);
        }

        @Override
        public VideoUrl[] newArray(int size) {
            return new VideoUrl[size];
        }
    };

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public VideoUrl(Parcel parcel) {
        this.url = parcel.readString();
        this.definition = parcel.readString();
        // Any int other than 1 reads back as false.
        this.enabled = parcel.readInt() == 1;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSameAs(VideoUrl other){
        // Matches on url and definition and ignores enabled. Both of those fields on this object
        // must be non-null.
        return other != null && getUrl().equals(other.getUrl()) && getDefinition().equals(other.getDefinition());
    }
}
