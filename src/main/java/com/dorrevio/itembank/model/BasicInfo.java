/*
 * Groups descriptive data about one media item: name, type, size, status, three timestamps, a
 * description, cover and source URLs, a player id, and a classification id and name. Each field is
 * written only by its setter and returned unchanged by its getter, so no value is checked,
 * converted or defaulted beyond Java's zero and null.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;

public class BasicInfo implements Serializable {

    private String name;
    private String type;
    /**
     * size is a long, so values past the int range fit; an unset size reads as 0, the same as a
     * real zero size.
     */
    private long size;
    private String status;
    /**
     * The three times are raw longs; nothing here fixes their unit or epoch, and nothing keeps
     * createTime at or before updateTime or expireTime.
     */
    private long createTime;
    private long updateTime;
    private long expireTime;
    private String description;
    private String coverUrl;
    private int playerId;
    private String sourceVideoUrl;
    /**
     * classificationId and classificationName are independent fields, and setting one leaves the
     * other untouched, so callers must keep the pair consistent themselves.
     */
    private int classificationId;
    private String classificationName;

    public int getClassificationId() {
        return classificationId;
    }

    public String getClassificationName() {
        return classificationName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDescription() {
        return description;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getName() {
        return name;
    }

    public int getPlayerId() {
        return playerId;
    }

    public long getSize() {
        return size;
    }

    public String getSourceVideoUrl() {
        return sourceVideoUrl;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setClassificationId(int classificationId) {
        this.classificationId = classificationId;
    }

    public void setClassificationName(String classificationName) {
        this.classificationName = classificationName;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSourceVideoUrl(String sourceVideoUrl) {
        this.sourceVideoUrl = sourceVideoUrl;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
