/*
 * Stores the state of multi-threaded video downloads in the SQLite table "download". Each file has
 * three worker rows with threadId 0, 1 and 2, plus a main record with threadId 3. The database
 * handle comes from the shared DownloadDatabaseHelper through DatabaseManager, and most methods
 * open it with openWritableDatabase and call closeDatabase before they return. Worker rows hold
 * per-thread finished counts: updateProgress writes them, getThreadProgress reads them back, and
 * getAllVideoInfos adds them up per fileId for listing. Most public methods are synchronized on
 * the DAO, so a nested call such as replaceVideo into insertMainRecord re-enters the same lock.
 */
package com.dorrevio.itembank.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import com.dorrevio.itembank.downloader.model.VideoInfo;
import com.dorrevio.itembank.downloader.service.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao {
    private DownloadDatabaseHelper dbHelper;
    private DatabaseManager dbManager;

    public DownloadDao(Context context){
        // The helper is the process-wide instance from DownloadDatabaseHelper.getInstance, so only
        // the first call that creates it actually uses the Context given here.
        dbHelper = DownloadDatabaseHelper.getInstance(context);
        dbManager = DatabaseManager.getInstance(dbHelper);
    }

    /**
     * 插入下载记录，threadId不大于0时为每个下载线程各插入一条
     */
    public synchronized void insertDownload(VideoInfo videoInfo,int threadId){
        // A positive threadId writes exactly one row with that id; insertMainRecord passes 3 here
        // to create the main record. Zero or negative ids go to the loop and write three worker
        // rows with ids 0, 1 and 2.
        if (threadId > 0) {
            // finished starts at 0 on every inserted row, and updateProgress fills in progress
            // later. The bound column "fileName" matches the schema's "filename" because SQLite
            // column names are case-insensitive.
            dbManager.openWritableDatabase().execSQL(
                    "insert into download(fileUrl,fileName,length,finished,fileId,threadId,filePic) values (?,?,?,?,?,?,?)",
                    new String[] { videoInfo.getFileUrl(),videoInfo.getFileName(),String.valueOf(videoInfo.getLength()),String.valueOf(0),videoInfo.getFileId(),String.valueOf(threadId),videoInfo.getFilePic()});
        } else {
                // The bound 3 matches the threadId<3 filters that read worker rows back, and it
                // leaves id 3 free for the main record.
                for (int i = 0; i < 3; i++) {
                    dbManager.openWritableDatabase().execSQL(
                            "insert into download(fileUrl,fileName,length,finished,fileId,threadId,filePic) values (?,?,?,?,?,?,?)",
                            new String[] { videoInfo.getFileUrl(),videoInfo.getFileName(),String.valueOf(videoInfo.getLength()),String.valueOf(0),videoInfo.getFileId(),String.valueOf(i),videoInfo.getFilePic()});
                }

        }
    }

    /**
     * 首次执行下载任务，插入数据
     */
    public synchronized void insertIfNotExists(final VideoInfo videoInfo){
        // 判断该地址的记录是否已经存在
        SQLiteDatabase database = dbManager.openWritableDatabase();
        boolean isRecordExists = false;
        // Any row with this fileUrl, whether worker or main record, counts as existing. The three
        // worker rows are inserted only for a URL that has no rows at all.
        String sql = "select * from download where fileUrl=?";
        String[] sqlArgs = new String[] { videoInfo.getFileUrl() };
        Cursor cursor = database.rawQuery(sql, sqlArgs);
        // The loop stops at the first row, because only existence matters.
        while (cursor.moveToNext()) {
            isRecordExists = true;
            break;
        }
        cursor.close();
        if (isRecordExists) {
            return;
        }
        // 不存在这条记录，插入
        insertDownload(videoInfo,-1);
        dbManager.closeDatabase();

    }


    public synchronized VideoInfo getMainVideoInfo(String fileId){
        SQLiteDatabase database = dbManager.openWritableDatabase();
        String sql = "select * from download where threadId=? and fileUrl=?";
        // 3 selects the main record, and the argument is matched against the fileUrl column.
        String[] sqlArgs = new String[] { String.valueOf(3), fileId };
        Cursor cursor = database.rawQuery(sql, sqlArgs);
        // Returns this fresh VideoInfo with default fields when nothing matches; when several rows
        // match, each one overwrites the fields and the last row wins.
        VideoInfo videoInfo = new VideoInfo();
        if (cursor != null ) {
            while (cursor.moveToNext()) {
                videoInfo.setThreadId(cursor.getInt(cursor
                        .getColumnIndex("threadId")));
                videoInfo.setFileId(cursor.getString(cursor
                        .getColumnIndex("fileId")));
                videoInfo.setLength(cursor.getInt(cursor
                        .getColumnIndex("length")));
                videoInfo.setFileName(cursor.getString(cursor
                        .getColumnIndex("filename")));
                videoInfo.setFilePic(cursor.getString(cursor
                        .getColumnIndex("filePic")));
                videoInfo.setFileUrl(cursor.getString(cursor
                        .getColumnIndex("fileUrl")));
                videoInfo.setFinished(cursor.getInt(cursor
                        .getColumnIndex("finished")));
            }
        }
        cursor.close();
        dbManager.closeDatabase();
        return videoInfo;
    }

    /**
     * 更新各线程的下载进度
     */
    public synchronized void updateProgress(final VideoInfo videoInfo,
                                            final SparseIntArray sparseArray) {
        SQLiteDatabase database = dbManager.openWritableDatabase();
        // Each key of sparseArray is a threadId and its value is that thread's finished count. For
        // example, {0: 500, 2: 120} runs two updates and leaves thread 1's row unchanged. Rows are
        // matched by fileUrl and threadId, so a key with no row changes nothing, and the main
        // record is touched only when key 3 is present.
        for (int i = 0; i < sparseArray.size(); i++) {
            // 找到线程id对应的下载的进度
            int threadId = sparseArray.keyAt(i);
            int finished = sparseArray.valueAt(i);
            String sql = "update download set finished=?,length=? where fileUrl=? and threadId=?";
            // The video's current length is rewritten on every matched row along with the
            // progress.
            String[] bindArgs = new String[] { String.valueOf(finished),String.valueOf(videoInfo.getLength()),videoInfo.getFileUrl(),String.valueOf(threadId) };
            database.execSQL(sql, bindArgs);
        }
        dbManager.closeDatabase();
    }

    /**
     * 判断该地址对应线程的下载记录是否已经存在
     */
    public boolean isThreadRecorded(final SQLiteDatabase db,
                                    final String fileId, final String threadId) {
        // Uses the caller's database handle and neither opens nor closes it, so the caller manages
        // its lifetime. The fileId argument is matched against the fileUrl column.
        String sql = "select * from download where fileUrl=? and threadId=?";
        String[] bindArgs = new String[] { fileId, threadId };
        Cursor cursor = db.rawQuery(sql, bindArgs);
        boolean isExists = false;
        while (cursor.moveToNext()) {
            isExists = true;
            break;
        }
        cursor.close();
        return isExists;
    }


    public synchronized List<VideoInfo> getAllVideoInfos(){
        SQLiteDatabase database = dbManager.openWritableDatabase();
        String sql = "select * from download";
        Cursor cursor = database.rawQuery(sql, null);
        // videoInfos receives one merged entry per fileId; threadVideoInfos first collects the raw
        // worker rows.
        List<VideoInfo> videoInfos = new ArrayList<VideoInfo>();
        List<VideoInfo> threadVideoInfos = new ArrayList<VideoInfo>();

        if (cursor != null ) {
            while (cursor.moveToNext()) {
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.setFileId(cursor.getString(cursor
                        .getColumnIndex("fileId")));
                videoInfo.setLength(cursor.getInt(cursor
                        .getColumnIndex("length")));
                videoInfo.setFileName(cursor.getString(cursor
                        .getColumnIndex("filename")));
                videoInfo.setFilePic(cursor.getString(cursor
                        .getColumnIndex("filePic")));
                videoInfo.setFileUrl(cursor.getString(cursor
                        .getColumnIndex("fileUrl")));
                videoInfo.setFinished(cursor.getInt(cursor
                        .getColumnIndex("finished")));
                videoInfo.setThreadId(cursor.getInt(cursor
                        .getColumnIndex("threadId")));
                // Only worker rows (threadId 0 to 2) are kept; main records are skipped when
                // summing.
                if (videoInfo.getThreadId()<3){
                    threadVideoInfos.add(videoInfo);
                }
            }

            // Runs of consecutive rows with the same fileId are merged into the first row of the
            // run, whose finished becomes the run's total. For example, rows A:100, A:200, A:300,
            // B:50 give A with finished 600 and B with 50.
            VideoInfo videoInfoBefore = null;
            String fileIdBefore = "";
            int newFinished = 0;
            // 按fileId合并各线程的已下载量
            for(VideoInfo videoInfoNext : threadVideoInfos){
                // The query has no ORDER BY, so if rows of one fileId are not adjacent in cursor
                // order, they come out as separate entries.
                if (!videoInfoNext.getFileId().equals(fileIdBefore)){
                    if (videoInfoBefore != null) {
                        videoInfos.add(videoInfoBefore);
                    }
                    fileIdBefore = videoInfoNext.getFileId();
                    newFinished = videoInfoNext.getFinished();
                    // The first row of a run becomes the aggregate, so its own finished value is
                    // replaced by the running sum.
                    videoInfoBefore = videoInfoNext;
                }else {
                    newFinished = newFinished + videoInfoNext.getFinished();
                    videoInfoBefore.setFinished(newFinished);
                }
            }
            // The loop only emits a run when the next fileId appears, so the last run has to be
            // added here.
            if (videoInfoBefore!=null) {
                videoInfos.add(videoInfoBefore);
            }
        }

        cursor.close();
        dbManager.closeDatabase();
        return videoInfos;
    }

    /**
     * 获取指定视频每个线程下载完成的位置
     */
    public synchronized SparseIntArray getThreadProgress(String fileUrl){
        SQLiteDatabase database = dbManager.openWritableDatabase();
        String sql = "select * from download  where fileUrl=? and threadId<?";
        // Returns a map from threadId to finished for the worker rows of fileUrl, and an empty map
        // when there are none. If two rows share a threadId, SparseIntArray.put keeps the later
        // one.
        Cursor cursor = database.rawQuery(sql, new String[] { fileUrl ,String.valueOf(3)});
        if (cursor != null) {
            SparseIntArray threadProgresses = new SparseIntArray();
            while (cursor.moveToNext()) {
                threadProgresses.put(cursor.getInt(cursor
                                .getColumnIndex("threadId")),
                        cursor.getInt(cursor.getColumnIndex("finished")));
            }
            cursor.close();
            dbManager.closeDatabase();
            return threadProgresses;
        } else {
            cursor.close();
            dbManager.closeDatabase();
            return null;
        }
    }

    public synchronized void insertMainRecord(VideoInfo videoInfo){
        // insertDownload opens the database itself, and this method closes it afterwards.
        insertDownload(videoInfo,3);
        dbManager.closeDatabase();
    }


    public synchronized List<VideoInfo> getMainVideoInfos(){
        SQLiteDatabase database = dbManager.openWritableDatabase();
        // Lists every main record, one VideoInfo per threadId-3 row. Its finished field is
        // whatever was stored on that row, not a sum of the worker rows.
        String sql = "select * from download where threadId=?";
        Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(3)});
        List<VideoInfo> videoInfos = new ArrayList<VideoInfo>();

        if (cursor != null ) {
            while (cursor.moveToNext()) {
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.setThreadId(cursor.getInt(cursor
                        .getColumnIndex("threadId")));
                videoInfo.setFileId(cursor.getString(cursor
                        .getColumnIndex("fileId")));
                videoInfo.setLength(cursor.getInt(cursor
                        .getColumnIndex("length")));
                videoInfo.setFileName(cursor.getString(cursor
                        .getColumnIndex("filename")));
                videoInfo.setFilePic(cursor.getString(cursor
                        .getColumnIndex("filePic")));
                videoInfo.setFileUrl(cursor.getString(cursor
                        .getColumnIndex("fileUrl")));
                videoInfo.setFinished(cursor.getInt(cursor
                        .getColumnIndex("finished")));
                videoInfos.add(videoInfo);
            }
        }

        cursor.close();
        dbManager.closeDatabase();
        return videoInfos;
    }

    public synchronized int countSubThreads(String fileUrl,String fileName){
        SQLiteDatabase database = dbManager.openWritableDatabase();
        // Counts worker rows that match both fileUrl and filename, for example 3 after
        // insertIfNotExists on a new URL, or 0 when none exist. The VideoInfo objects below are
        // built only so they can be counted.
        String sql = "select * from download where threadId<? and fileUrl=? and filename=?";
        String[] sqlArgs = new String[]{String.valueOf(3),fileUrl,fileName};
        Cursor cursor = database.rawQuery(sql,sqlArgs);
        List<VideoInfo> videoInfos = new ArrayList<VideoInfo>();

        if (cursor != null ) {
            while (cursor.moveToNext()) {
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.setThreadId(cursor.getInt(cursor
                        .getColumnIndex("threadId")));
                videoInfo.setFileId(cursor.getString(cursor
                        .getColumnIndex("fileId")));
                videoInfo.setLength(cursor.getInt(cursor
                        .getColumnIndex("length")));
                videoInfo.setFileName(cursor.getString(cursor
                        .getColumnIndex("filename")));
                videoInfo.setFilePic(cursor.getString(cursor
                        .getColumnIndex("filePic")));
                videoInfo.setFileUrl(cursor.getString(cursor
                        .getColumnIndex("fileUrl")));
                videoInfo.setFinished(cursor.getInt(cursor
                        .getColumnIndex("finished")));
                videoInfos.add(videoInfo);
            }
        }

        cursor.close();
        dbManager.closeDatabase();
        return videoInfos.size();
    }

    public synchronized VideoInfo findByUrlAndName(String fileUrl,String fileName){
        SQLiteDatabase database = dbManager.openWritableDatabase();
        // Matches worker rows and main records alike, since there is no threadId filter. Returns
        // null when nothing matches; otherwise it returns a VideoInfo filled from the last row the
        // cursor yields.
        String sql = "select * from download where fileUrl=? and filename=?";
        String[] sqlArgs = new String[]{fileUrl,fileName};
        Cursor cursor = database.rawQuery(sql,sqlArgs);
        VideoInfo videoInfo = null;
        if (cursor != null ) {
            while (cursor.moveToNext()) {
                videoInfo = new VideoInfo();
                videoInfo.setThreadId(cursor.getInt(cursor
                        .getColumnIndex("threadId")));
                videoInfo.setFileId(cursor.getString(cursor
                        .getColumnIndex("fileId")));
                videoInfo.setLength(cursor.getInt(cursor
                        .getColumnIndex("length")));
                videoInfo.setFileName(cursor.getString(cursor
                        .getColumnIndex("filename")));
                videoInfo.setFilePic(cursor.getString(cursor
                        .getColumnIndex("filePic")));
                videoInfo.setFileUrl(cursor.getString(cursor
                        .getColumnIndex("fileUrl")));
                videoInfo.setFinished(cursor.getInt(cursor
                        .getColumnIndex("finished")));
            }
        }

        cursor.close();
        dbManager.closeDatabase();
        return videoInfo;
    }

    public synchronized void updateFinished(String finished){
        SQLiteDatabase db = dbManager.openWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("finished",finished);
        db.update(DownloadDatabaseHelper.TABLE_NAME, values, "finished=?", new String[]{finished});

        dbManager.closeDatabase();


    }

    public synchronized void replaceVideo(VideoInfo videoInfo,String keyword){
        SQLiteDatabase db = dbManager.openWritableDatabase();
        String delete = "fileUrl=?";
        // Deletes every row with the video's fileUrl, worker rows and main record together.
        db.delete(DownloadDatabaseHelper.TABLE_NAME, delete, new String[]{videoInfo.getFileUrl()});

        // Only the exact string "yes" re-inserts a main record with threadId 3. Any other keyword
        // leaves the URL with no rows at all.
        if (keyword.equals("yes")){
            // The nested synchronized call re-enters this object's lock on the same thread and
            // calls closeDatabase itself before the final close below.
            insertMainRecord(videoInfo);
        }

        dbManager.closeDatabase();
    }

}
