/*
 * Fills a home-page grid with video cards, each showing a Glide-loaded icon, a name and two more
 * text fields, with cell sizes computed from the screen width. setItems replaces the shown items,
 * and tapping a card opens ClassInfoActivity with that card's VideoInfo.
 */
package com.dorrevio.itembank.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.ClassInfoActivity;
import com.dorrevio.itembank.model.VideoInfo;
import com.dorrevio.itembank.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeGridAdapter extends BaseAdapter {


    private Context context;
    private List<VideoInfo> items = new ArrayList<>();

    public HomeGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is ignored and keeps the current items, while an empty one clears the grid.
     */
    public void setItems(List<VideoInfo> items) {
        if (items == null) {
            return;
        }
        this.items.clear();
        if (items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the cell's layout parameters are set explicitly below.
            convertView = LayoutInflater.from(context).inflate(R.layout
                    .item_homepage_gridview, null);
            holder = new GridViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.img);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.countView = (TextView) convertView.findViewById(R.id.num);
            holder.button = (Button) convertView.findViewById(R.id.btn);
            // Three columns share the screen width less 50dp, and each cell's height is its width
            // times 273/215. For example, a 1080px screen at density 3 leaves 930, giving cells
            // 310 wide and 310 × 273 / 215 = 393 tall in integer arithmetic.
            int gridWith = AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 50.0F);
            int gridHeight = gridWith / 3 * 273 / 215;
            LinearLayout.LayoutParams paramsItem = new LinearLayout.LayoutParams(gridWith / 3,
                    gridHeight);
            convertView.setLayoutParams(paramsItem);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        com.bumptech.glide.Glide.with(context).load(items.get(position).getIconk())
                .placeholder(R.drawable.loading).centerCrop().error(R.drawable.error)
                .dontAnimate().into(holder.image);
        holder.titleView.setText(items.get(position).getName());
        holder.button.setText(items.get(position).getDomain_dir());
        holder.countView.setText(items.get(position).getMetakeywords());
        // A new listener is set on every bind because a recycled cell would otherwise open the
        // item of its earlier position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ClassInfoActivity.class);
                //只能在实现Serializable或者Parcelable的类中才能使用这种方式进行传参
                intent.putExtra("videoInfo", items.get(position));
                context.startActivity(intent);
            }

        });
        return convertView;
    }

    private class GridViewHolder {
        private ImageView image;
        private TextView titleView;
        private TextView countView;
        private Button button;
    }
}
