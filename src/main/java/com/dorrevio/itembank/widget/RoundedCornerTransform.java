/*
 * Rounds all four corners of a Glide image, taking the radius in dp and converting it to pixels
 * for the base transformation.
 */
package com.dorrevio.itembank.widget;

import android.content.Context;

import com.dorrevio.itembank.util.AppUtils;

/**
 * Glide图片变换: 四角圆角, 半径单位dp
 */
public class RoundedCornerTransform extends SelectableCornersTransformation {

    /**
     * @param radius 圆角半径, 单位dp
     */
    public RoundedCornerTransform(Context context, int radius) {
        super(context, AppUtils.dpToPx(context, radius));
    }
}
