/*
 * Completion handler for SubjectDao.upsertAll: on success it opens the exercises screen for the
 * listener's subject id via VideoSearchFragment.openExercises; onError takes no action.
 */
package com.dorrevio.itembank.fragment;

import android.database.SQLException;

import com.dorrevio.itembank.dao.SubjectDao;

class SubjectUpsertCallback implements SubjectDao.Callback {
    final SubjectResponseListener listener;

    SubjectUpsertCallback(SubjectResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        listener.searchFragment.openExercises(listener.subjectId);
    }

    @Override
    public void onError(SQLException e) {
    }
}
