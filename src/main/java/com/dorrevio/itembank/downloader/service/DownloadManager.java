/*
 * Holds the process-wide list of DownloadTasks and runs each task's start on a fixed thread pool.
 * DownService adds and removes tasks in that list. stopTask only asks a matching task to stop; the
 * task's removal happens through its listener.
 */
package com.dorrevio.itembank.downloader.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
    private List<DownloadTask> downloadTasks;
    private static DownloadManager instance;
    /**
     * Read only by the constructor, so setThreadCount affects only a manager created afterwards;
     * the pool it sizes is taskExecutor, exposed by getTaskExecutor.
     */
    private static int downloadThreadCount = 6;
    private static int callbackThreadCount = 2;
    /**
     * Two-thread pool that runs task.start, so at most two start calls run at the same time.
     */
    private ExecutorService downloadExecutor;
    private ExecutorService taskExecutor;
    private Context context;

    public DownloadManager(Context context) {
        this.context = context;
        taskExecutor = Executors.newFixedThreadPool(downloadThreadCount);
        downloadExecutor = Executors.newFixedThreadPool(callbackThreadCount);
        downloadTasks = new ArrayList<>();
    }

    public Executor getTaskExecutor() {
        return taskExecutor;
    }

    /**
     * Lazily creates one manager and returns it on every later call; the context from the first
     * call is the one kept.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null)
            instance = new DownloadManager(context);
        return instance;
    }

    private synchronized void executeDownload(final DownloadTask task, final String path, final int connectionCount, final DownloadTask.DownloadListener listener) {
        downloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The listener is set on the pool thread just before start, so it is in place
                // before the task can report anything.
                task.setListener(listener);
                task.start(context, path, connectionCount);
            }
        });
    }

    public static void setThreadCount(int count) {
        downloadThreadCount = count;
    }

    public List<DownloadTask> getDownloadTasks() {
        return downloadTasks;
    }

    public synchronized void download(final DownloadTask task, final String path, final int connectionCount, final DownloadTask.DownloadListener listener) {
        this.executeDownload(task, path, connectionCount, listener);
    }

    public synchronized void stopTask(String url) {
        //根据路径寻找DownloadTask
        for (DownloadTask task : downloadTasks) {
            //根据URL比较是否为同一个文件
            if (task.getUrl().equals(url)) {
                //如果是，停止下载
                task.stop();
                break;
            }
        }
    }

    public static void setConnectionCount(int count) {
        DownloadTask.setConnectionCount(count);
    }
}
