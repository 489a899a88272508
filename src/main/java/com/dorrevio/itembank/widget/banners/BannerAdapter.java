/*
 * Lets a banner bind items from a list to image and title views without knowing the item type. A
 * caller passes a view and a page index; the bind methods look up the item at that index and hand
 * it to the subclass's onBindImage or onBindText hook, which fills the view.
 */
package com.dorrevio.itembank.widget.banners;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public abstract class BannerAdapter<T> {
    private List<T> items;

    public BannerAdapter(List<T> items) {
        this.items=items;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * 设置图片数据
     * @param position 绑定图片的位置
     */
    public void bindImage(ImageView imageHolder, int position) {
        onBindImage(imageHolder, items.get(position));
    }

    /**
     * 设置banner标题
     */
    public void bindText(TextView textView, int position) {
        // The title is only bound when the list holds at least one item; otherwise the TextView is
        // left as it is.
        if(items!=null&&items.size()>0)
        onBindText(textView, items.get(position));
    }

    /**
     * 绑定图片
     */
    public abstract void onBindImage(ImageView imageHolder, T data);

    /**
     * 绑定文字
     */
    protected abstract void onBindText(TextView textView, T item);
}
