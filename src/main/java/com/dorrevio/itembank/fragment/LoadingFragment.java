/*
 * Lists every video from `DownloadDao.getAllVideoInfos` in a `DownloadAdapter` under a storage
 * header, and forwards the adapter's selection events to an optional `LoadingListener`. It also
 * handles download permission: when the adapter asks to download a row, the position is saved and
 * storage permissions are requested. After `BaseFragment` reports the grant in
 * `onPermissionGranted`, the saved position is sent to the `ProgressListener`. `dataSource` and
 * `adapter` are created in `initViews`, so the loading and listener setup need that to run first.
 */
package com.dorrevio.itembank.fragment;

import android.Manifest;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.adapter.DownloadAdapter;
import com.dorrevio.itembank.database.DownloadDao;
import com.dorrevio.itembank.downloader.model.VideoInfo;
import com.dorrevio.itembank.util.AppUtils;

import java.util.List;

/**
 * 下载列表
 */
public class LoadingFragment extends BaseFragment {
    public static final String TAG = "LoadingFragment";
    private List<VideoInfo> videos ;
    private DownloadDao dataSource ;
    private ListView listView ;
    private DownloadAdapter adapter ;
    private TextView memoryText ;
    private LoadingListener listener ;
    private ProgressListener progressListener ;
    private boolean selectMode = false ;
    /**
     * Keeps the row position from the latest download request while the permission request is
     * pending; each new request overwrites it.
     */
    private int selectedPosition ;
    public void toggleSelectMode() {
        selectMode = !selectMode ;
    }
    public interface LoadingListener {
        public void onSelectionStart() ;
        public void onSelectionEnd() ;
        public void onSelectedCountChanged(int count) ;
    }

    public void cancelSelection() {
        adapter.cancelSelection();
    }

    @Override
    protected void initData() {
        loadVideos();
    }

    @Override
    protected void initListeners() {
        // Every forward checks for null, so the host's listener is optional here.
        adapter.setSelectionListener(new DownloadAdapter.OnSelectionListener() {
            @Override
            public void onSelectionStarted() { // selection starts
               if(listener != null){
                   listener.onSelectionStart();
               }
            }

            @Override
            public void onDeleteFinished() { // selection ends
                if(listener != null){
                    listener.onSelectionEnd();
                }
            }

            @Override
            public void onSelectionCountChanged(int count) {
                if(listener != null){
                    listener.onSelectedCountChanged(count) ;
                }
            }
        });
    }

    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();
        // Uses the position saved by the last download request, since the grant arrives
        // asynchronously.
        if(progressListener != null)
                progressListener.onDownloadPermitted(selectedPosition) ;
    }

    public void confirmDelete() {
        adapter.confirmDelete();
        // Null skips the broadcast handling, so only the storage text is refreshed after the
        // delete.
        updateFromIntent(null);
    }
    public void loadVideos() {
        // Replaces the adapter's whole list with all stored videos.
        videos = dataSource.getAllVideoInfos() ;
        adapter.setVideos(videos);
    }

    public void selectAll() {
        adapter.selectAll();
    }

    public void setListener(LoadingListener listener) {
        this.listener = listener ;
    }
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }
    @Override
    protected void initViews(LayoutInflater inflater, View mainView) {
    	hideToolbar();
        memoryText = (TextView) mainView.findViewById(R.id.tv);
        memoryText.setText(getString(R.string.total_memory) + Formatter.formatFileSize(getActivity(), AppUtils.getTotalStorageSize()) + "/" +
                getString(R.string.remain_memory) + Formatter.formatFileSize(getActivity(), AppUtils.getAvailableStorageSize()));
        dataSource = new DownloadDao(getActivity()) ;

        // Unlike the downloaded list, this adapter also gets the fragment itself.
        adapter = new DownloadAdapter(getActivity(), this,TAG, dataSource);
        listView = (ListView) mainView.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        adapter.setDownloadListener(new DownloadAdapter.OnDownloadRequestListener() {
            @Override
            public void onDownloadRequested(int position) {
                selectedPosition = position ;
                // Asks for both read and write external storage together, and passes the message
                // string to the base class request.
                requestPermissionsIfNeeded(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, getString(R.string.phone_state_permission_not_write));
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_listview;
    }
    @Override
    protected String getTitle() {
        return "";
    }
    @Override
    protected void initExtras() {

    }
    public void updateFromIntent(Intent intent){
    	// `memoryText` is assigned in `initViews`, so this must not be called before then; the
    	// text is refreshed even when the intent is null.
    	memoryText.setText(getString(R.string.total_memory)+ Formatter.formatFileSize(getActivity(),AppUtils.getTotalStorageSize())+","+
                getString(R.string.remain_memory) + Formatter.formatFileSize(getActivity(),AppUtils.getAvailableStorageSize()));
    	// A null adapter or null intent limits the call to the storage refresh.
    	if(null != adapter && null != intent)
    	{			
			adapter.handleBroadcast(intent,listView);
    	}
    }

    /**
     * Receives the saved row position once storage permission is granted.
     */
    public interface ProgressListener {
        public void onDownloadPermitted(int position) ;
    }
}
