/*
 * Generic RecyclerView adapter that keeps its own list of items, inflates every row from the one
 * layout given to the constructor, and hands each item with its position to the subclass's
 * bindView.
 */
package com.dorrevio.itembank.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter whose rows all use one layout. Subclasses fill a row in bindView.
 */
public abstract class LayoutListAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {

    private Context context;
    private int layoutRes;
    private List<T> items = new ArrayList<>();

    public LayoutListAdapter(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public abstract void bindView(CommonViewHolder holder, T item, int position);

    @NonNull
    @Override
    public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView adds the row itself.
        return new CommonViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
        bindView(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Inserts the items at position; position equal to getItemCount appends them.
     */
    public void insertItems(List<T> newItems, int position) {
        // position must be between 0 and the current size, or addAll throws
        // IndexOutOfBoundsException. For example, with 5 items, inserting 3 at 5 notifies
        // positions 5 to 7.
        items.addAll(position, newItems);
        notifyItemRangeInserted(position, newItems.size());
    }
}
