/*
 * Shows shop goods in a grid. Each cell has a square picture, the name, a bean price and a
 * struck-through cash price, and tapping it opens ShopDetailFragment with that item. Setup that
 * survives recycling (the strike flag, image size, background and visible price row) runs only
 * when a cell is inflated. Data and the tap listener are rebound on every getView.
 */
package com.dorrevio.itembank.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.dorrevio.itembank.ItemBank;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.fragment.ShopDetailFragment;
import com.dorrevio.itembank.http.ItemBankApi;
import com.dorrevio.itembank.model.SignResponse;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.widget.RoundedCornerTransform;

import java.util.ArrayList;
import java.util.List;

public class ShopAdapter extends BaseAdapter {
    private List<SignResponse.ShopResult> shopResults = new ArrayList<SignResponse.ShopResult>();
    private Context context;

    public ShopAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null or empty input is ignored without a redraw; otherwise items are appended.
     */
    public void addShopResults(List<SignResponse.ShopResult> shopResults) {
        if (shopResults == null) return;
        if(shopResults.size()==0){
            return;
        }
        this.shopResults.addAll(shopResults);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.shopResults.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ShopHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.grideview2_item, null);
            holder = new ShopHolder();
            holder.root = (LinearLayout) convertView.findViewById(R.id.linearLayout);
            holder.image = (ImageView) convertView.findViewById(R.id.imageView);
            holder.name = (TextView) convertView.findViewById(R.id.textView);
            holder.priceLayout = (LinearLayout) convertView.findViewById(R.id.ll);
            holder.beanPrice = (TextView) convertView.findViewById(R.id.biandou);
            holder.price = (TextView) convertView.findViewById(R.id.money);
            holder.priceLayout.setVisibility(View.VISIBLE);
            holder.price.getPaint().setFlags(holder.price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            // The square side is half the screen minus 18dp. For example, on a 1080px screen where
            // dpToPx(18) is 54, it is 540 - 54 = 486px.
            int imgWidth = AppUtils.getScreenWidth(this.context) / 2 - AppUtils.dpToPx(this.context, 18);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
            params.width = imgWidth;
            params.height = imgWidth;
            holder.image.setLayoutParams(params);
            holder.root.setBackgroundColor(Color.WHITE);
            convertView.setTag(holder);
        } else {
            holder = (ShopHolder) convertView.getTag();
        }

        holder.name.setText(this.shopResults.get(position).getShopname());
        if(this.context!=null){
            // Only the first photourl entry is used. An empty first entry loads nothing and clears
            // what a recycled cell still shows or loads.
            if(!this.shopResults.get(position).getPhotourl().get(0).equals("")){
                // The picture is fetched from the upload base URL plus the stored path,
                // center-cropped, then rounded with radius 6. It shows the loading drawable until
                // done and the error drawable on failure, and dontAnimate turns off the fade-in.
                Glide.with(this.context).load(ItemBankApi.UPLOAD_FILES_BASE_URL + this.shopResults.get(position).getPhotourl().get(0)).transform(new BitmapTransformation[]{
                        new CenterCrop(ItemBank.getContext()),
                        new RoundedCornerTransform(ItemBank.getContext(), 6)
                }).placeholder(R.drawable.loading).error(R.drawable.error).dontAnimate().into(holder.image);
            }else{
                Glide.clear(holder.image);
                holder.image.setImageDrawable(null);
            }}

        // The bean price is sprice plus the bean suffix; the cash price gets a yuan sign.
        holder.beanPrice.setText(this.shopResults.get(position).getSprice() + this.context.getString(R.string.bean));
        holder.price.setText("￥" + this.shopResults.get(position).getPrice());

        // The listener is replaced on every bind, so the position it captures is always the cell's
        // current one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a context the activity cannot be started, so the tap is ignored.
                if (context == null) return;
                Bundle bundle = new Bundle();
                // The chosen item travels in the bundle under the key "shop". putSerializable
                // requires ShopResult to be Serializable.
                bundle.putSerializable("shop", shopResults.get(position));
                CreateFragmentActivity.startFragment(context, ShopDetailFragment.class, bundle);
            }
        });
        return convertView;
    }

    @Override
    public SignResponse.ShopResult getItem(int i) {
        // Returns null when empty instead of indexing an empty list.
        if (this.shopResults.size() > 0) {
            return this.shopResults.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Views are found once at inflation and kept on the cell's tag.
     */
    private class ShopHolder {
        private LinearLayout root;
        private ImageView image;
        private TextView name;
        private TextView beanPrice;
        private TextView price;
        private LinearLayout priceLayout;
    }
}
