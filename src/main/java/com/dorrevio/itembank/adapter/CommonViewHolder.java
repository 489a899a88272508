/*
 * RecyclerView holder that caches views by id in a SparseArray, so each id is searched in the row
 * only on first use.
 */
package com.dorrevio.itembank.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * ViewHolder that looks views up by id once and keeps them.
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views = new SparseArray<>();

    public CommonViewHolder(View itemView) {
        super(itemView);
    }

    public View findView(int id) {
        View view = views.get(id);
        // An id with no view stores null, which reads back as missing, so that id is searched
        // again on every call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
