/*
 * A plain FrameLayout for the carousel that adds no behavior of its own.
 */
package com.dorrevio.itembank.widget.banners;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 轮播图容器, 页面切换效果见FadeScalePageTransformer
 */
public class Banner extends FrameLayout {

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
