/*
 * Holds three values about an audio stream: a long bitrate, an int sampling rate and a wmapro
 * string. Each is read and written through plain accessors with no checks.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;

public class AudioStreamList implements Serializable {

    /**
     * The code fixes no unit for the bitrate or the sampling rate; an unset field reads back as 0.
     */
    private long bitrate;
    private int samplingRate;
    private String wmapro;

    public long getBitrate() {
        return bitrate;
    }

    public int getSamplingRate() {
        return samplingRate;
    }

    public String getWmapro() {
        return wmapro;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    public void setSamplingRate(int samplingRate) {
        this.samplingRate = samplingRate;
    }

    public void setWmapro(String wmapro) {
        this.wmapro = wmapro;
    }
}
