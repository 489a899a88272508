/*
 * Serializable holder for one downloadable video: its address, name, id and cover image, plus
 * download progress as total length, bytes finished, speed and thread id. It has no logic beyond
 * getters, setters and a toString.
 */
package com.dorrevio.itembank.downloader.model;

import java.io.Serializable;

public class VideoInfo implements Serializable {

    private String fileUrl; //下载地址

    private String fileName; //视频名称

    private String fileId;

    private int id;

    private int length = 0; // 视频文件的总长度

    private int finished = 0; // 视频已经下载完毕的长度

    /**
     * Stays -1 until a speed is set, since neither constructor assigns it.
     */
    private int speed = -1;  // 下载速度

    private int threadId; //每个线程的ID

    private String filePic; //视频封面大图地址

    /**
     * Leaves every string null, every number 0 and speed at -1.
     */
    public VideoInfo() { }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePic() {
        return filePic;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getFinished() {
        return finished;
    }

    public int getId() {
        return id;
    }

    public int getLength() {
        return length;
    }

    public int getSpeed() {
        return speed;
    }

    public int getThreadId() {
        return threadId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePic(String filePic) {
        this.filePic = filePic;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    /**
     * The output leaves out speed.
     */
    @Override
    public String toString() {
        return "VideoInfo{" +
                "fileUrl='" + fileUrl + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileId='" + fileId + '\'' +
                ", id=" + id +
                ", length=" + length +
                ", finished=" + finished +
                ", threadId=" + threadId +
                ", filePic='" + filePic + '\'' +
                '}';
    }

    /**
     * id and threadId keep their default of 0, and speed keeps -1.
     */
    public VideoInfo(String fileUrl, String fileName, String fileId,int length,int finished,String filePic){
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        this.finished = finished;
        this.fileId = fileId;
        this.length = length;
        this.filePic = filePic;
    }
}
