/*
 * Drives a list of downloaded or in-progress videos, each row showing a thumbnail, title, sizes
 * and, for the in-progress list, a progress bar and speed. fragmentName picks the mode:
 * "LoadedFragment" rows play their file when tapped, while "LoadingFragment" rows start or stop a
 * download through DownService intents. Progress reaches the list through handleBroadcast, which
 * patches visible rows in place or adds and removes entries. A long press, or the row icon when a
 * selection listener is set, enters a selection mode. Its per-position check states live in
 * checkedStates, which getView, the selection methods and deleteSelected share; deleteSelected
 * stops tasks, deletes files and updates records in DownloadDao.
 */
package com.dorrevio.itembank.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrevio.itembank.ItemBank;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.ZiXunVideoActivity;
import com.dorrevio.itembank.database.DownloadDao;
import com.dorrevio.itembank.downloader.ReadByStreamService.LocalVideoReadByStreamService;
import com.dorrevio.itembank.downloader.model.VideoInfo;
import com.dorrevio.itembank.downloader.service.DownService;
import com.dorrevio.itembank.downloader.service.DownloadManager;
import com.dorrevio.itembank.fragment.LoadingFragment;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.util.ToastUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadAdapter extends BaseAdapter {

    private Context context;
    private List<VideoInfo> videos = new ArrayList<>();
    private DecimalFormat sizeFormat = new DecimalFormat("0.0");
    private DownloadDao videoDao;
    /**
     * Either "LoadedFragment" or "LoadingFragment"; getView, the row click handler and
     * handleBroadcast compare it against these exact strings.
     */
    private String fragmentName;
    private DownloadManager downloadManager;
    private boolean selectionMode = false;
    /**
     * Check state by row position; while selectionMode is true it must hold a key for every
     * position, because getView unboxes the entry of each row it binds.
     */
    private Map<Integer, Boolean> checkedStates = new HashMap<>();
    private OnSelectionListener selectionListener;
    public static final String LOCAL_SOURCE = "LOCAL";
    private OnDownloadRequestListener downloadListener;

    public DownloadAdapter(Context context, String fragmentName, DownloadDao videoDao) {
        this.context = context;
        this.fragmentName = fragmentName;
        this.videoDao = videoDao;
        downloadManager = DownloadManager.getInstance(context);
    }

    /**
     * Also registers with the loading fragment, so that when it reports a permitted download for a
     * position, startDownload sends that row's video to DownService.
     */
    public DownloadAdapter(
            Context context, LoadingFragment loadingFragment, String fragmentName, DownloadDao
            videoDao) {
        this.context = context;
        this.fragmentName = fragmentName;
        this.downloadManager = DownloadManager.getInstance(context);
        this.videoDao = videoDao;
        loadingFragment.setProgressListener(new LoadingFragment.ProgressListener() {
            @Override
            public void onDownloadPermitted(int position) {
                startDownload(position);
            }
        });
    }

    /**
     * Keeps the caller's list itself rather than a copy, so a later setVideos clears and refills
     * that same list.
     */
    public DownloadAdapter(Context context, List<VideoInfo> videoList) {
        this.context = context;
        this.videos = videoList;
    }



    /**
     * Copies the entries into the adapter's own list, so later changes to the argument list don't
     * reach the rows, then redraws.
     */
    public void setVideos(List<VideoInfo> list) {
        videos.clear();
        videos.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return videos != null ? videos.size() : 0;
    }

    @Override
    public VideoInfo getItem(int position) {
        return videos != null ? videos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id doesn't follow its video across insertions or
        // removals.
        return videos != null ? position : 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ListViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.download_item, parent, false);
            viewHolder = new ListViewHolder();
            viewHolder.thumbnail = (ImageView) view.findViewById(R.id.img);
            viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            viewHolder.titleView = (TextView) view.findViewById(R.id.title);
            viewHolder.stateView = (TextView) view.findViewById(R.id.downState);
            viewHolder.sizeView = (TextView) view.findViewById(R.id.downSize);
            viewHolder.noSelectIcon = (ImageView) view.findViewById(R.id.noselect);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.select);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ListViewHolder) view.getTag();
        }
        if (context != null) {
            // Glide loads the thumbnail asynchronously into the recycled ImageView, showing the
            // loading drawable meanwhile and the error drawable on failure.
            com.bumptech.glide.Glide.with(context).load(videos.get(position).getFilePic())
                    .placeholder(R.drawable.loading)
                    .dontAnimate()
                    .error(R.drawable.error)
                    .into(viewHolder.thumbnail);
        }

        // Finished over total bytes as a whole percent: for example, 512 of 2048 gives 0.25 × 100
        // = 25, and with both at zero the float division is NaN, which the cast turns into 0.
        int percent = (int) (((float) videos.get(position).getFinished() / (float) videos.get(
                position).getLength()) * 100);

        viewHolder.titleView.setText(videos.get(position).getFileName());
        String videosSize = Formatter.formatFileSize(context, videos.get(position).getLength());
        //设置下载进度显示
        if (fragmentName.equals("LoadedFragment")) {
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.stateView.setVisibility(View.GONE);
            viewHolder.sizeView.setText(videosSize);
        } else {
            viewHolder.progressBar.setProgress(percent);
            // A negative speed marks a queued or stopped download; RECEVER_STOP broadcasts set it
            // to -1, and the row click later reads this same text to choose its action.
            if (videos.get(position).getSpeed() < 0) {
                viewHolder.stateView.setText(R.string.wait_down);
            } else {
                viewHolder.stateView.setText(Formatter.formatFileSize(context, videos.get(
                        position).getSpeed()) + "/s");
            }
            String downloaslSize = Formatter.formatFileSize(context, videos.get(position).getFinished());
            viewHolder.sizeView.setText(downloaslSize + "/" + videosSize);
        }
        if (selectionMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.noSelectIcon.setVisibility(View.GONE);
            // The listener is set before setChecked below, so that call updates this position's
            // entry and reports the count instead of firing a handler left over from the row's
            // earlier position.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (context == null) {
                        return;
                    }
                    checkedStates.put(position, isChecked);
                    // Recounts every true entry on each change, e.g. {0:true, 1:false, 2:true}
                    // reports 2.
                    int checked = 0;
                    Iterator iterator = checkedStates.keySet().iterator();
                    while (iterator.hasNext()) {
                        int num = (Integer) iterator.next();
                        if (checkedStates.get(num)) {
                            checked++;
                        }
                    }

                    if (selectionListener != null) {
                        selectionListener.onSelectionCountChanged(checked);
                    }

                }
            });

            viewHolder.checkBox.setChecked(checkedStates.get(position));
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.noSelectIcon.setVisibility(View.VISIBLE);
            // Outside selection mode this icon starts selection with this row checked, but only
            // when a selection listener is set.
            viewHolder.noSelectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context == null) {
                        return;
                    }
                    if (selectionListener != null) {
                        startSelection(position);
                        selectionListener.onSelectionStarted();
                    }
                }
            });
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode a tap only toggles the check box, which in turn fires the
                // check listener above.
                if (selectionMode) {
                    viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
                } else {
                    if (fragmentName.equals("LoadedFragment")) {
                        playVideo(videos.get(position));
                    } else if (fragmentName.equals("LoadingFragment")) {
                        // The shown state text decides the action: the waiting text asks the
                        // download listener for a start, and any speed text stops the running
                        // download.
                        if (viewHolder.stateView.getText().equals(context.getString(R.string.wait_down))) {
                            if (downloadListener != null) {
                                downloadListener.onDownloadRequested(position);
                            }

                        } else {
                            stopDownload(position);
                        }
                    }

                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Enters selection mode with this row already checked.
                startSelection(position);
                selectionListener.onSelectionStarted();
                // Consumes the long press, so releasing it doesn't click the row and uncheck it.
                return true;
            }
        });
        return view;
    }

    /**
     * Holds each row's child views, found once at inflation and stored as the row's tag;
     * handleBroadcast also reads it to update a visible row without rebinding.
     */
    private class ListViewHolder {
        private ImageView thumbnail;
        private ProgressBar progressBar;
        private TextView titleView;
        private TextView stateView;
        private TextView sizeView;
        private CheckBox checkBox;
        private ImageView noSelectIcon;
    }

    public void playVideo(VideoInfo video) {
        String fileName = video.getFileName().toString();
        String filePath = AppUtils.getDownloadDir(context) + "/";
        // Points the player at a local HTTP address that carries the file's absolute path as one
        // Uri-encoded query value, e.g. "/d/a b.mp4" becomes "%2Fd%2Fa%20b.mp4".
        String tempPath = "http://127.0.0.1:8888/?VideoInfo=" + Uri.encode(filePath + video.getFileName());
        Map<String, Object> map = new HashMap<>();
        map.put(ZiXunVideoActivity.QUALITY_40, tempPath);
        // Starts LocalVideoReadByStreamService, then opens the player with a one-entry map keyed
        // by QUALITY_40 and the file name as its title.
        context.startService(new Intent(context, LocalVideoReadByStreamService.class));
        // The cast to HashMap selects the Serializable putExtra overload, which a value typed only
        // as Map doesn't match.
        context.startActivity(new Intent(context, ZiXunVideoActivity.class).putExtra("urls", (HashMap<String, Object>) map).putExtra("title", fileName));
    }

    /**
     * Logs the not-found message and returns false when nothing exists at the path; otherwise
     * deleteSingleFile decides.
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            System.out.println(String.format(ItemBank.getContext().getString(R.string
                    .delete_file_fail_noexist), filePath));
            return false;
        }
        return deleteSingleFile(filePath);
    }

    /**
     * Deletes only a regular file; a directory or missing path logs a failure and returns false.
     * Each message is a string resource formatted with the path and printed to standard output.
     */
    public static boolean deleteSingleFile(String filePath) {
        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                System.out.println(String.format(ItemBank.getContext().getString(R.string
                        .delete_signle_file_success), filePath));
                return true;
            } else {
                System.out.println(String.format(ItemBank.getContext().getString(R.string
                        .delete_signle_file_fail), filePath));
                return false;
            }
        } else {
            System.out.println(String.format(ItemBank.getContext().getString(R.string
                    .delete_signle_file_fail_noexist), filePath));
            return false;
        }
    }

    /**
     * Reads the byte counters, speed and video URL from a broadcast, then acts on ACTION_UPDATE,
     * RECEVER_STOP or ACTION_FINISHED, matching rows by file URL.
     */
    public void handleBroadcast(Intent intent, ListView listView) {
        int downsize = intent.getIntExtra("VIDEO_DOWNSIZE", 0);
        int size = intent.getIntExtra("VIDEO_SIZE", 0);
        int speed = intent.getIntExtra("VIDEO_SPEED", 0);
        String videoUrl = intent.getStringExtra("VIDEOURL");
        if ("ACTION_UPDATE".equals(intent.getAction())) {
            // Only the first row with the URL is handled, and only while it is on screen. In that
            // case the model fields are updated and the row's views are set directly, which avoids
            // a full redraw on every progress tick.
            for (int i = 0; i < videos.size(); i++) {
                if (videos.get(i).getFileUrl().equals(videoUrl)) {
                    int visibleFirstPosition = listView.getFirstVisiblePosition();
                    int visibleLastPosition = listView.getLastVisiblePosition();
                    if (i >= visibleFirstPosition && i <= visibleLastPosition) {
                        videos.get(i).setFinished(downsize);
                        videos.get(i).setLength(size);
                        videos.get(i).setSpeed(speed);
                        // Child views are indexed from the first visible row, so list position i
                        // maps to child i minus the first visible position.
                        View view = listView.getChildAt(i - visibleFirstPosition);
                        ListViewHolder viewHolder = (ListViewHolder) view.getTag();
                        int percent = (int) (((float) videos.get(i).getFinished() / (float) videos.get(i).getLength()) * 100);


                        viewHolder.titleView.setText(videos.get(i).getFileName());
                        String videosSize = Formatter.formatFileSize(context, videos.get(
                                i).getLength());
                        //设置下载进度显示
                        if (fragmentName.equals("LoadedFragment")) {
                            viewHolder.progressBar.setVisibility(View.GONE);
                            viewHolder.stateView.setVisibility(View.GONE);
                            viewHolder.sizeView.setText(videosSize);
                        } else {
                            viewHolder.progressBar.setProgress(percent);
                            if (videos.get(i).getSpeed() < 0) {
                                viewHolder.stateView.setText(R.string.wait_down);
                            } else {
                                viewHolder.stateView.setText(Formatter.formatFileSize(context, videos.get(
                                        i).getSpeed()) + "/s");
                            }
                            String downloaslSize = Formatter.formatFileSize(context, videos.get(i).getFinished());
                            viewHolder.sizeView.setText(downloaslSize + "/" + videosSize);
                        }

                    }
                    break;
                }
            }
        } else if ("RECEVER_STOP".equals(intent.getAction())) {
            for (int i = 0; i < videos.size(); i++) {
                if (videos.get(i).getFileUrl().equals(videoUrl)) {
                    // With the speed at -1, getView shows the waiting text for this row, so the
                    // next tap requests a download again.
                    videos.get(i).setSpeed(-1);
                    notifyDataSetChanged();
                }
            }
        } else if ("ACTION_FINISHED".equals(intent.getAction())) {
            // A finished download leaves the in-progress list and joins the downloaded list.
            if (fragmentName.equals("LoadingFragment")) {
                for (int i = 0; i < videos.size(); i++) {
                    if (videos.get(i).getFileUrl().equals(videoUrl)) {
                        if (selectionMode) {
                            // The entries after this position move down one, as their rows do.
                            for (int j = i; j < videos.size() - 1; j++) {
                                checkedStates.put(j, checkedStates.get(j + 1));
                            }
                            // The last key goes because the list shrinks by one; e.g. {0:false,
                            // 1:true, 2:false} with row 0 finished becomes {0:true, 1:false}, so
                            // each check stays with its video.
                            checkedStates.remove(videos.size() - 1);
                        }
                        videos.remove(i);
                        notifyDataSetChanged();
                    }
                }
            } else if (fragmentName.equals("LoadedFragment")) {
                // Fetches the stored record for the URL from DownloadDao and appends it; in
                // selection mode the new last position gets an unchecked entry, so the map still
                // covers every row.
                videos.add(videoDao.getMainVideoInfo(videoUrl));
                if (selectionMode) {
                    checkedStates.put(videos.size() - 1, false);
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Resets every position to unchecked, checks the given one and switches the rows to check
     * boxes.
     */
    public void startSelection(int selected) {
        checkedStates.clear();
        for (int index = 0; index < videos.size(); index++) {
            checkedStates.put(index, false);
        }
        checkedStates.put(selected, true);
        selectionMode = true;
        notifyDataSetChanged();
    }

    /**
     * Returns the live map keyed by position, not a copy.
     */
    public Map getCheckedStates() {
        return checkedStates;
    }

    /**
     * Marks every position checked; the new count reaches the listener through the check-box
     * listeners as the visible rows are rebound.
     */
    public void selectAll() {
        for (int index = 0; index < videos.size(); index++) {
            checkedStates.put(index, true);
        }

        notifyDataSetChanged();
    }

    /**
     * Empties the map and leaves selection mode, so getView shows the plain icon again.
     */
    public void cancelSelection() {
        checkedStates.clear();
        selectionMode = false;
        notifyDataSetChanged();
    }

    /**
     * Does nothing without a selection listener. For each checked video it stops the matching
     * download task, removes the file from the download directory and marks the record "no"
     * through replaceVideo. Then the list drops all of them and the listener hears that deletion
     * finished.
     */
    public void deleteSelected() {
        if (selectionListener == null) {
            return;
        }
        List<VideoInfo> deletes = new ArrayList<>();
        Iterator iterator = checkedStates.keySet().iterator();
        while (iterator.hasNext()) {
            // Indexes come from the map, so they must still match positions in videos at this
            // point.
            int index = (Integer) iterator.next();
            if (checkedStates.get(index)) {
                deletes.add(videos.get(index));
            }
        }
        for (int i = 0; i < deletes.size(); i++) {
            for (int j = 0; j < downloadManager.getDownloadTasks().size(); j++) {
                if (downloadManager.getDownloadTasks().get(j).getUrl() == null) {
                    return;
                } else if (downloadManager.getDownloadTasks().get(j).getUrl().equals(deletes.get(
                        i).getFileUrl())) {
                    downloadManager.stopTask(downloadManager.getDownloadTasks().get(j).getUrl());
                    // Only the first task with the URL is stopped.
                    break;
                }
            }
            deleteFile(AppUtils.getDownloadDir(context) + "/" + deletes.get(i).getFileName());
            videoDao.replaceVideo(deletes.get(i), "no");
        }
        videos.removeAll(deletes);
        selectionMode = false;
        ToastUtil.showToast(context, context.getString(R.string.delete_download_success));
        selectionListener.onDeleteFinished();
        notifyDataSetChanged();
    }

    /**
     * Same steps for a single position, but the caller must redraw afterwards, as
     * confirmDeleteItem does.
     */
    public void deleteItem(int item) {
        for (int i = 0; i < downloadManager.getDownloadTasks().size(); i++) {
            if (downloadManager.getDownloadTasks().get(i).getUrl().equals(videos.get(item).getFileUrl())) {
                downloadManager.stopTask(downloadManager.getDownloadTasks().get(i).getUrl());
                break;
            }
        }
        deleteFile(AppUtils.getDownloadDir(context) + "/" + videos.get(item).getFileName());
        videoDao.replaceVideo(videos.get(item), "no");
        videos.remove(item);
    }

    /**
     * Asks for confirmation: only the positive button deletes the selection, while the negative
     * one just lets the dialog close.
     */
    public void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.delete_or_not);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelected();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Single-row counterpart of confirmDelete, which redraws after deleteItem because deleteItem
     * doesn't.
     */
    private void confirmDeleteItem(final int item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.delete_or_not);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteItem(item);
                notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void setSelectionListener(OnSelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setDownloadListener(OnDownloadRequestListener listener) {
        this.downloadListener = listener;
    }

    /**
     * Callbacks for the host: selection entered, the checked count after each change, and the end
     * of a batch delete.
     */
    public interface OnSelectionListener {
        void onSelectionStarted();

        void onSelectionCountChanged(int selectedCount);

        void onDeleteFinished();
    }

    /**
     * Called with a row's position when a waiting row is tapped in the in-progress list.
     */
    public interface OnDownloadRequestListener {
        void onDownloadRequested(int position);
    }

    /**
     * Sends the row's VideoInfo to DownService with action ACTION_START; putExtra takes it only
     * because VideoInfo is Serializable or Parcelable.
     */
    private void startDownload(int postion) {
        Intent intent = new Intent(context, DownService.class);
        intent.setAction("ACTION_START");
        intent.putExtra("VIDEOINFO", videos.get(postion));
        context.startService(intent);
    }

    /**
     * Same intent with ACTION_STOP, sent by the row click when a download shows a speed.
     */
    private void stopDownload(int postion) {
        Intent intent = new Intent(context, DownService.class);
        intent.setAction("ACTION_STOP");
        intent.putExtra("VIDEOINFO", videos.get(postion));
        context.startService(intent);
    }
}
