/*
 * Adapter for a grid of second-level categories. directories holds the cells shown and
 * allDirectories the full list behind an optional last "more" cell. getView binds each cell's icon
 * and name and, on a tap, opens a fragment through CreateFragmentActivity.
 */
package com.dorrevio.itembank.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.fragment.HomepagePagerListFragment;
import com.dorrevio.itembank.fragment.MoreItemFragment;
import com.dorrevio.itembank.model.DirectorySecond;
import com.dorrevio.itembank.widget.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of second-level categories. A tap opens the chapters of that category. When the grid was
 * cut short through addDirectoriesWithMore, its last cell is the "查看全部" entry and opens every
 * category instead.
 */
public class DirectoryAdapter extends BaseAdapter {
    private Context context;
    private List<DirectorySecond> directories = new ArrayList<DirectorySecond>();
    /**
     * The full list behind the "查看全部" cell; empty when every category is shown.
     */
    private List<DirectorySecond> allDirectories = new ArrayList<DirectorySecond>();

    public DirectoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Both lists are emptied, so a following add starts fresh instead of appending to old entries.
     */
    public void clearData() {
        this.directories.clear();
        this.allDirectories.clear();
        notifyDataSetChanged();
    }

    public void addDirectories(List<DirectorySecond> directories) {
        // A null list is ignored and does not notify.
        if (directories == null) {
            return;
        }
        this.directories.addAll(directories);
        notifyDataSetChanged();
    }

    /**
     * If either list is null nothing is added; otherwise the last entry of shown becomes the more
     * cell, showing its own name with a fixed icon.
     */
    public void addDirectoriesWithMore(List<DirectorySecond> shown, List<DirectorySecond> all) {
        if (shown == null || all == null) {
            return;
        }
        this.directories.addAll(shown);
        this.allDirectories.addAll(all);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return directories.size();
    }

    @Override
    public DirectorySecond getItem(int position) {
        return directories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DirectoryHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_directory_grid, parent, false);
            holder = new DirectoryHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (DirectoryHolder) convertView.getTag();
        }

        final DirectorySecond item = directories.get(position);
        // For example, with 8 shown entries and a non-empty full list, position 7 is the more
        // cell; with an empty full list no cell is.
        final boolean isMore = allDirectories.size() > 0 && position == directories.size() - 1;
        holder.name.setText(item.getName());
        if (isMore) {
            holder.image.setImageResource(R.drawable.ic_all_category);
        } else {
            // Regular cells load the entry's own icon through ImageLoader.
            ImageLoader.loadImageCropped(context, item.getIcon(), holder.image, R.drawable.error);
        }

        // The listener is set on every bind, so a recycled view opens the entry it now shows and
        // not the one it was built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                if (isMore) {
                    // A new ArrayList goes into the bundle, so a later clearData on this adapter
                    // does not empty the list the opened fragment receives.
                    bundle.putSerializable(MoreItemFragment.MORE_DATA_KEY, new ArrayList<DirectorySecond>(allDirectories));
                    CreateFragmentActivity.startFragment(context, MoreItemFragment.class, bundle);
                } else {
                    // A normal cell passes only its own entry to the chapter list.
                    bundle.putSerializable(HomepagePagerListFragment.ARG_DATA, item);
                    CreateFragmentActivity.startFragment(context, HomepagePagerListFragment.class, bundle);
                }
            }
        });
        return convertView;
    }

    private class DirectoryHolder {
        private ImageView image;
        private TextView name;
    }
}
