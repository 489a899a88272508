/*
 * Sets how each banner page looks from its position next to the centre. The centre page is full
 * size and fully opaque. Neighbours shrink to minScale and fade to minAlpha. Each neighbour is
 * also pulled toward the centre, so the gap left by its smaller size closes. Position is first
 * shifted by the pager's left padding, and the page width is cached on the first call.
 */
package com.dorrevio.itembank.widget.bannerview;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * <pre>
 *     describe:   页面转换的动画
 * </pre>
 */
public class BannerPageTransformer implements ViewPager.PageTransformer {
    private ViewPager pager;
    private float translationBase = 0;

    private float baseWidth = 0;
    /**
     * Left padding expressed in page widths: padding 100 on a 1000px pager with 100 on each side
     * gives 100/800 = 0.125.
     */
    private float paddingOffset = 0; //PageTransformer的position抛开左右padding,所以需要减去paddingOffset算出真实的position值
    private int offsetPx;  //左右两边卡片超出的宽度大小，单位px
    private float maxScale = 1f;
    private float minScale = 0.9f;
    private float minAlpha = 0.5f;//0-1变化到0.5-1

    public BannerPageTransformer(ViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void transformPage(View page, float position) {
        /*position是抛开左右padding的,所以需要减去paddingOffset算出真实的position值*/
        if (paddingOffset == 0f) {
            // Computed again on every call while the result is 0, so a pager with no left padding
            // never caches it.
            paddingOffset = pager.getPaddingLeft() * 1f / (pager.getMeasuredWidth() - pager.getPaddingLeft()
                    - pager.getPaddingRight());
        }
        position = position - paddingOffset;
        //计算一次值，缓存起来
        if (baseWidth == 0f) {
            baseWidth = page.getWidth();
            // Half of the width lost between maxScale and minScale: a 800px page gives
            // 800*(2-1-0.9)/2 = 40px. Shifting by this closes the gap left by a shrunk neighbour.
            translationBase = baseWidth * (2 - maxScale - minScale) / 2;
        }
        // These values equal the in-range values at position -1, so a page leaving on the left
        // does not jump.
        if (position <= -1f) {
            //左侧item被滑出
            page.setTranslationX(translationBase + offsetPx);
            page.setScaleX(minScale);
            page.setScaleY(minScale);
            page.setAlpha(minAlpha);
        } else {
            if (position <= 1f) {
                //position在(-1,1]之间
                float scale = (maxScale - minScale) * Math.abs(1 - Math.abs(position));
                float alpha = minAlpha * Math.abs(1 - Math.abs(position));
                float translation = -translationBase * position;
                if (position <= -0.5) {
                    //(-1,-0.5]
                    translation = translation + (offsetPx * (Math.abs(Math.abs(position) - 0.5f) / 0.5f));
                    page.setTranslationX(translation);
                } else if (position <= 0f) {
                    //(-0.5,0]
                    //item中心从左侧-0.5到中心(0点)的过程
                    page.setTranslationX(translation);
                } else if (position >= 0.5f) {
                    //[0.5,1]
                    //item中心从0.5点到右侧(1点)的过程
                    translation = translation - (offsetPx * (Math.abs(Math.abs(position) - 0.5f) / 0.5f));
                    page.setTranslationX(translation);
                } else {
                    //(0,0.5)
                    //item中心从0点滑动到右侧0.5的过程
                    page.setTranslationX(translation);
                }
                page.setScaleX(minScale + scale);
                page.setScaleY(minScale + scale);
                page.setAlpha(minAlpha + alpha);

            } else {
                //(1,positive infinity]
                //右侧item被滑出
                page.setScaleX(minScale);
                page.setScaleY(minScale);
                page.setAlpha(minAlpha);
                // Mirrors the value at position 1: -translationBase*1 - offsetPx.
                page.setTranslationX(-translationBase - offsetPx);
            }
        }
    }
}
