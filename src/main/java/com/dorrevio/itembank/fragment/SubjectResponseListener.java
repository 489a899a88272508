/*
 * Receives the subject list fetched for one subject id, writes it to the local SubjectDao, and
 * lets the matching callback open that subject's exercises once the write succeeds. A response
 * with a result code other than 200 is dropped and nothing is written.
 */
package com.dorrevio.itembank.fragment;

import com.android.volley.Response;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.model.SubjectResponse;

class SubjectResponseListener implements Response.Listener<SubjectResponse> {
    final VideoSearchFragment searchFragment;
    final String subjectId;
    final String latestUpdateDate;

    SubjectResponseListener(VideoSearchFragment fragment, final String subjectId, final String latestUpdateDate) {
        this.searchFragment = fragment;
        this.subjectId = subjectId;
        this.latestUpdateDate = latestUpdateDate;
    }

    @Override
    public void onResponse(SubjectResponse response) {
        if (response.getResultCode() == 200) {
            if (response.getIsEmpty().equals("1")) {//后台返回为空  下次更新的时候直接卸载原来的然后下载最新的
                AppInstance.getInstance().getSubjectDao().deleteByThirdId(subjectId);
            }
            // The date passed to the constructor picks the write: "0" runs a plain insertAll, and
            // any other value runs an upsertAll. Both run after any delete above.
            if (latestUpdateDate.equals("0")) { //第一次下载这道题
                AppInstance.getInstance().getSubjectDao().insertAll(response.getList(), new SubjectInsertCallback(this));
            } else {
                AppInstance.getInstance().getSubjectDao().upsertAll(response.getList(), new SubjectUpsertCallback(this));
            }
        }
    }
}
