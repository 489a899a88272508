/*
 * Downloads one url in parallel blocks. start asks the server for the length, records the file in
 * DownloadDao when it has no record yet, and runs one FileDownloadTask per block on
 * DownloadManager's executor, each resuming from its saved byte count. monitor then polls the
 * workers every second on the caller's thread, saves their progress, restarts failed blocks and
 * reports through DownloadListener. stop sets a volatile flag that monitor reads, and every access
 * to the workers list is locked because stop and monitor run on different threads.
 */
package com.dorrevio.itembank.downloader.service;

import android.content.Context;
import android.util.SparseIntArray;

import com.dorrevio.itembank.database.DownloadDao;
import com.dorrevio.itembank.downloader.model.VideoInfo;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 单个文件的多线程下载任务
 * start splits the file into one block per connection, runs a FileDownloadTask for each block and
 * reports progress about once a second until all blocks are done, the task is stopped or it fails.
 * Error codes: 1 network, 2 server or file length, 3 file storage.
 */
public class DownloadTask {
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_SERVER = 2;
    public static final int ERROR_FILE = 3;

    /**
     * Static, so setConnectionCount changes the default for every task started afterwards.
     */
    private static int connectionCount = 3;
    private static final int CONNECT_TIMEOUT = 10000;

    private String url;
    private VideoInfo videoInfo;
    private String saveDir;
    private int fileLength;
    private int blockSize;
    private DownloadListener listener;
    private final List<FileDownloadTask> workers = new ArrayList<>();
    /**
     * Volatile because stop is called on a different thread from the one running monitor.
     */
    private volatile boolean stopped = false;
    private DownloadDao videoDao;

    public interface DownloadListener {
        void onStopped(String url, int fileSize, int downloadSize, int speed, int percent);

        void onProgress(String url, int fileSize, int downloadSize, int speed, int percent);

        void onFinished(String url);

        void onError(String url, int errorCode);
    }

    public DownloadTask(Context context) {
    }

    public static void setConnectionCount(int count) {
        connectionCount = count;
    }

    /**
     * 连接超时时间，毫秒
     */
    public static int getConnectTimeout() {
        return CONNECT_TIMEOUT;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public String getSaveDir() {
        return saveDir;
    }

    /**
     * The file is saved under the video's own name, which is where the lists delete and play it.
     */
    public String getSaveFileName() {
        return videoInfo.getFileName();
    }

    public int getFileLength() {
        return fileLength;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the caller's thread until the download finishes, stops or fails. A connection count
     * of 0 or less uses the count set by setConnectionCount.
     */
    public void start(Context context, String saveDir, int connectionCount) {
        this.saveDir = saveDir;
        // The parameter shadows the static field, and only this local value is used below.
        if (connectionCount <= 0) {
            connectionCount = DownloadTask.connectionCount;
        }
        // Stopped before it started: nothing was downloaded.
        if (stopped) {
            notifyStopped(0, 0);
            return;
        }
        try {
            // An unknown length (-1) and a non-200 reply both reach the fileLength <= 0 check and
            // report ERROR_SERVER; only an IOException reports ERROR_NETWORK.
            fileLength = requestFileLength();
        } catch (IOException e) {
            e.printStackTrace();
            notifyError(ERROR_NETWORK);
            return;
        }
        if (fileLength <= 0) {
            notifyError(ERROR_SERVER);
            return;
        }
        videoInfo.setLength(fileLength);
        File dir = new File(saveDir);
        if (!dir.exists() && !dir.mkdirs()) {
            notifyError(ERROR_FILE);
            return;
        }
        videoDao = new DownloadDao(context);
        // A record is inserted only when none exists for this url and file, so a resumed download
        // keeps its saved per-thread progress.
        if (videoDao.countSubThreads(url, videoInfo.getFileName()) == 0) {
            videoDao.insertDownload(videoInfo, -1);
        }
        // SparseIntArray.get returns 0 for a missing index, so a block with no saved progress
        // starts at its beginning.
        SparseIntArray progress = videoDao.getThreadProgress(url);
        // Ceiling division, so the blocks cover the whole file: 10 bytes over 3 connections gives
        // a block size of 4.
        blockSize = (fileLength + connectionCount - 1) / connectionCount;
        Executor executor = DownloadManager.getInstance(context).getTaskExecutor();
        // Workers are added under the lock, so a stop arriving meanwhile cancels every worker
        // already started.
        synchronized (workers) {
            for (int i = 0; i < connectionCount; i++) {
                FileDownloadTask worker = new FileDownloadTask(this, i, blockSize, progress.get(i));
                workers.add(worker);
                executor.execute(worker);
            }
        }
        // Blocks this thread until the download ends.
        monitor(executor);
    }

    private void monitor(Executor executor) {
        int lastSize = getDownloadedSize();
        int retryCount = 0;
        while (!stopped) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                break;
            }
            // Checked again after the sleep, so a stop during it skips the progress report and
            // goes straight to cleanup.
            if (stopped) {
                break;
            }
            int downloadSize = getDownloadedSize();
            // Bytes gained since the previous poll about a second earlier, so the speed is in
            // bytes per second.
            int speed = downloadSize - lastSize;
            lastSize = downloadSize;
            // Progress is saved on every poll, so a later start resumes from the last poll's
            // counts.
            videoDao.updateProgress(videoInfo, getThreadProgress());
            boolean allFinished = true;
            synchronized (workers) {
                for (int i = 0; i < workers.size(); i++) {
                    FileDownloadTask worker = workers.get(i);
                    if (worker.getStatus() == 0) {
                        // A failed block starts again from what it has saved.
                        if (retryCount >= DownService.MAX_RETRY_COUNT) {
                            cancelWorkers();
                            notifyError(ERROR_NETWORK);
                            return;
                        }
                        // retryCount is shared by all blocks, so the limit counts restarts of the
                        // whole task, not of one block.
                        retryCount++;
                        // The replacement resumes from the failed worker's byte count and takes
                        // its slot, so later sums and saved progress use the new worker.
                        FileDownloadTask retry = new FileDownloadTask(this, i, blockSize, worker.getDownloadedBytes());
                        workers.set(i, retry);
                        executor.execute(retry);
                        allFinished = false;
                    } else if (!worker.isFinished()) {
                        allFinished = false;
                    }
                }
            }
            if (allFinished) {
                videoInfo.setFinished(fileLength);
                videoDao.replaceVideo(videoInfo, "yes");
                // The listener is copied to a local, so release setting it to null between the
                // check and the call causes no NullPointerException.
                DownloadListener l = listener;
                if (l != null) {
                    l.onFinished(url);
                }
                return;
            }
            DownloadListener l = listener;
            if (l != null) {
                l.onProgress(url, fileLength, downloadSize, speed, getPercent(downloadSize));
            }
        }
        // Reached on stop or interrupt: workers are cancelled and their progress saved before
        // onStopped is sent.
        cancelWorkers();
        videoDao.updateProgress(videoInfo, getThreadProgress());
        int downloadSize = getDownloadedSize();
        notifyStopped(downloadSize, getPercent(downloadSize));
    }

    /**
     * Stops the download. The running start reports onStopped once its workers are cancelled.
     */
    public void stop() {
        stopped = true;
        // Workers are also cancelled here so they halt without waiting for monitor's next poll, up
        // to a second later.
        cancelWorkers();
    }

    public void release() {
        // With the listener cleared, any later notify is skipped.
        listener = null;
        synchronized (workers) {
            workers.clear();
        }
        videoDao = null;
    }

    private int requestFileLength() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.connect();
            // Any status other than 200 returns -1, which start reports as ERROR_SERVER.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            return conn.getContentLength();
        } finally {
            // Runs on both the early return and the normal one.
            conn.disconnect();
        }
    }

    private void cancelWorkers() {
        synchronized (workers) {
            for (FileDownloadTask worker : workers) {
                worker.cancel();
            }
        }
    }

    private int getDownloadedSize() {
        int size = 0;
        synchronized (workers) {
            for (FileDownloadTask worker : workers) {
                size += worker.getDownloadedBytes();
            }
        }
        // Each block's range end is inclusive, so the blocks may count a byte more than the file.
        return Math.min(size, fileLength);
    }

    private SparseIntArray getThreadProgress() {
        SparseIntArray progress = new SparseIntArray();
        synchronized (workers) {
            for (FileDownloadTask worker : workers) {
                progress.put(worker.getThreadIndex(), worker.getDownloadedBytes());
            }
        }
        return progress;
    }

    private int getPercent(int downloadSize) {
        // Multiplied as a long because 100 times a size above about 21 MB overflows int; for
        // example, 30,000,000 of 60,000,000 bytes gives 50.
        return fileLength > 0 ? (int) ((long) downloadSize * 100 / fileLength) : 0;
    }

    private void notifyStopped(int downloadSize, int percent) {
        DownloadListener l = listener;
        if (l != null) {
            // The speed is always 0 in a stop report.
            l.onStopped(url, fileLength, downloadSize, 0, percent);
        }
    }

    private void notifyError(int errorCode) {
        DownloadListener l = listener;
        if (l != null) {
            l.onError(url, errorCode);
        }
    }
}
