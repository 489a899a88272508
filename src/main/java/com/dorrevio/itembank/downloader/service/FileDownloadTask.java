/*
 * Downloads one byte range of a remote file with an HTTP Range GET and writes it at the same
 * offset in the save file, XOR-ing every byte before writing. The constructor derives the range
 * from the block index, block size and a resume offset; run does the blocking request on whatever
 * thread executes it. Other threads poll downloadedBytes, running, finished and status, and cancel
 * clears running so the read loop stops.
 */
package com.dorrevio.itembank.downloader.service;

import com.dorrevio.itembank.util.file.RangeFileWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载任务
 *
 */
public class FileDownloadTask implements Runnable {
    /**
     * Supplies the URL, save directory, file name and total file length.
     */
    private DownloadTask info;

    //开始位置
    private int rangeStart = -1;
    //结束位置
    private int rangeEnd = -1;
    //下载到的位置
    private int downloadedBytes = 0;
    private boolean running ;
    private boolean finished;
    //线程序号
    private int threadIndex = -1;
    //文件开始偏移量
    private int startOffset = 0;

    /**
     * Example: file length 250, block size 100, startOffset 30: block 0 gets 30 to 100 and block 2
     * gets 230 to 250, because the last block is clamped to the file length.
     */
    public FileDownloadTask(DownloadTask info, int blockIndex, int fileBlockSize, int startOffset) {
        this.info = info;
        this.threadIndex = blockIndex;
        int fileLength = info.getFileLength();
        this.rangeStart = fileBlockSize * blockIndex + startOffset;
        int nextIndex = blockIndex + 1;
        int blockEnd = nextIndex * fileBlockSize;
        this.rangeEnd = blockEnd < fileLength ? nextIndex * fileBlockSize : fileLength;
        this.startOffset = startOffset;
        // Progress starts at startOffset, so a resumed block counts bytes written in earlier runs.
        this.downloadedBytes = startOffset;
    }

    /**
     * 取消任务
     */
    public boolean cancel() {
        // Returns the assigned value, which is always false.
        return this.running = false;
    }

    //下载状态，出错时为0
    private int status = 1;
    public int getDownloadedBytes(){
        return this.downloadedBytes;
    }

    public int getStatus() {
        return status;
    }

    public boolean isRunning(){
        return this.running;
    }

    /***
     * 当前线程序号
     */
    public int getThreadIndex(){
        return this.threadIndex;
    }

    public boolean isFinished(){
        return this.finished;
    }

    /**
     * Reports the same flag as isRunning.
     */
    public boolean isWorking(){
        return this.running;
    }

    @Override
    public void run() {
        // A block whose resume offset already reaches its end, such as block 0 of size 100 with
        // startOffset 100, is marked finished without any request.
        if (rangeStart >= this.rangeEnd) {
            this.finished = true;
            return;
        }
        this.running = true;
        this.finished = false;
        File d = new File(info.getSaveDir());
        if (!d.exists()) d.mkdir();
        File f = new File(d, info.getSaveFileName());
        HttpURLConnection conn = null;
        InputStream inStream = null;
        RangeFileWriter out = null;
        try {
            URL url = new URL(info.getUrl());
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(DownloadTask.getConnectTimeout());
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "image/gif,\u00a0image/jpeg,\u00a0image/pjpeg,\u00a0image/pjpeg,\u00a0application/x-shockwave-flash,\u00a0application/xaml+xml,\u00a0application/vnd.ms-xpsdocument,\u00a0application/x-ms-xbap,\u00a0application/x-ms-application,\u00a0application/vnd.ms-excel,\u00a0application/vnd.ms-powerpoint,\u00a0application/msword,\u00a0*/*");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Referer", info.getUrl());
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("User-Agent", "Mozilla/4.0\u00a0(compatible;\u00a0MSIE\u00a08.0;\u00a0Windows\u00a0NT\u00a05.2;\u00a0Trident/4.0;\u00a0.NET\u00a0CLR\u00a01.1.4322;\u00a0.NET\u00a0CLR\u00a02.0.50727;\u00a0.NET\u00a0CLR\u00a03.0.04506.30;\u00a0.NET\u00a0CLR\u00a03.0.4506.2152;\u00a0.NET\u00a0CLR\u00a03.5.30729)");
            conn.setRequestProperty("Connection", "Keep-Alive");
            // Asks the server for only this block's bytes.
            conn.setRequestProperty("Range", "bytes=" + rangeStart + "-" + rangeEnd);
            conn.connect();

            // Only a 206 holds just this block; a 200 would write the whole file at this offset.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                out = new RangeFileWriter(f, "rwd");
                out.seekTo(this.rangeStart);
                inStream = conn.getInputStream();

                byte[] buffer = new byte[1024 * 10];
                int byteCount = 0;
                this.downloadedBytes = this.startOffset;
                // The read runs before the running check, so after cancel at most one more buffer
                // is read and then dropped.
                while ((byteCount = inStream.read(buffer)) != -1 && this.running) {
                    //写入前对数据做异或处理
                    for (int i = 0; i < buffer.length; i++) {
                        // Compound assignment casts back to byte, so only the low eight bits of
                        // the constant change each byte. The whole buffer is changed, but only the
                        // first byteCount bytes are written. Applying the same XOR again restores the
                        // data.
                        buffer[i] ^= 0x12ff5b8;
                    }
                    out.write(buffer, 0, byteCount);

                    // Counts only bytes actually written.
                    this.downloadedBytes += byteCount;
                }
            } else {
                // Status 0 marks a block the server did not serve as a range.
                this.status = 0;
                this.running = false;
            }
            // A cancelled or refused block is not finished.
            this.finished = this.running;
            this.running = false;

        } catch (IOException t) {
            t.printStackTrace();
            // A network or file error also sets status 0 and stops the task.
            this.status = 0;
            this.running = false;
        } finally {
            // Both streams are closed whether the block completed, was cancelled or failed.
            try {
                if (out != null)
                    out.close();
                if (inStream != null)
                    inStream.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }
}
