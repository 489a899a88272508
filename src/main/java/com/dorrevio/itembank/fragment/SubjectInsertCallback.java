/*
 * Completion handler for SubjectDao.insertAll: on success it opens the exercises screen for the
 * listener's subject id via VideoSearchFragment.openExercises; onError takes no action.
 */
package com.dorrevio.itembank.fragment;

import android.database.SQLException;

import com.dorrevio.itembank.dao.SubjectDao;

class SubjectInsertCallback implements SubjectDao.Callback {
    final SubjectResponseListener listener;

    SubjectInsertCallback(SubjectResponseListener listener) {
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
