/*
 * Shows the downloaded videos returned by `DownloadDao.getMainVideoInfos` in a `ListView` through
 * a `DownloadAdapter`, under a header that shows total and remaining storage. Selection events
 * from the adapter go to the host's `SelectionListener`, and the host drives select-all, cancel
 * and delete through the public methods. `initData` and `initListeners` use `dataSource` and
 * `adapter`, which are created in `initViews`, so `initViews` must run before them.
 */
package com.dorrevio.itembank.fragment;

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
 * 已下载列表
 */
public class LoadedFragment extends BaseFragment {
    public static final String TAG = "LoadedFragment";
    private List<VideoInfo> videos ;
    private DownloadDao dataSource ;
    private ListView listView ;
    private DownloadAdapter adapter ;
    private TextView memoryText ;
    private SelectionListener listener ;
    private boolean selectMode = false ;

    public void toggleSelectMode() {
        selectMode = !selectMode ;
    }
    /**
     * Callbacks the host uses to show or hide its selection UI and to display how many rows are
     * selected.
     */
    public interface SelectionListener {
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
        // The adapter's callbacks are forwarded without a null check, so `setListener` must be
        // called before the adapter can report any selection.
        adapter.setSelectionListener(new DownloadAdapter.OnSelectionListener() {
            @Override
            public void onSelectionStarted() { // selection starts
                listener.onSelectionStart();
            }

            @Override
            public void onDeleteFinished() { // selection ends
                listener.onSelectionEnd();
            }

            @Override
            public void onSelectionCountChanged(int count) {
                listener.onSelectedCountChanged(count);
            }
        });
    }

    public void confirmDelete() {
        adapter.confirmDelete();
        // Passing null skips the adapter broadcast handling and only redraws the storage text,
        // since the delete may have freed space.
        updateFromIntent(null);
    }
    public void loadVideos() {
        // Replaces the whole list in the adapter rather than merging with the rows already shown.
        videos = dataSource.getMainVideoInfos() ;
        adapter.setVideos(videos);
    }
    public void selectAll() {
        adapter.selectAll();
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener ;
    }
    @Override
    protected void initViews(LayoutInflater inflater, View mainView) {
    	hideToolbar();
        memoryText = (TextView) mainView.findViewById(R.id.tv);
        // `formatFileSize` gives a readable size such as "1.50 GB", so the text reads total then
        // remaining, separated by a slash; `updateFromIntent` redraws it with a comma instead.
        memoryText.setText(getString(R.string.total_memory)+ Formatter.formatFileSize(getActivity(),AppUtils.getTotalStorageSize())+"/"+
                getString(R.string.remain_memory) + Formatter.formatFileSize(getActivity(),AppUtils.getAvailableStorageSize()));
        dataSource = new DownloadDao(getActivity()) ;
        adapter = new DownloadAdapter(getActivity(),TAG, dataSource);
        listView = (ListView) mainView.findViewById(R.id.listview);
        listView.setAdapter(adapter);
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

    public void updateFromIntent(Intent intent) {
        // `adapter` is null until `initViews` runs, so an update that arrives earlier is ignored
        // entirely, storage text included.
        if(adapter != null){
        	if(null != intent)
        	{
        		// Only a real intent is handed to the adapter; with null, this method just
        		// refreshes the storage figures.
        		adapter.handleBroadcast(intent,listView);
        	}
            memoryText.setText(getString(R.string.total_memory) + Formatter.formatFileSize(getActivity(), AppUtils.getTotalStorageSize()) + "," +
                    getString(R.string.remain_memory) + Formatter.formatFileSize(getActivity(), AppUtils.getAvailableStorageSize()));
        }
    }
}
