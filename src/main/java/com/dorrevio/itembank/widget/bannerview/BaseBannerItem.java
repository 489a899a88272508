/*
 * Base factory that inflates the shared banner item layout and keeps its title and image views;
 * subclasses supply bindView.
 */
package com.dorrevio.itembank.widget.bannerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevio.itembank.R;

public abstract class BaseBannerItem<T> implements BannerItemFactory<T> {
    private Context context;
    private TextView titleView;
    private ImageView imageView;

    public BaseBannerItem(Context context) {
        this.context = context;
    }

    @Override
    public View createView() {
        // With a null root, layout attributes on the layout's root element are not applied to the
        // returned view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_banner, null, false);
        // Each createView overwrites these fields, so they point only to the views of the most
        // recently created page.
        titleView = (TextView) view.findViewById(R.id.tv_banner);
        imageView = (ImageView) view.findViewById(R.id.iv_banner);
        return view;
    }

    public void logItem(int position, T item) {
    }
}
