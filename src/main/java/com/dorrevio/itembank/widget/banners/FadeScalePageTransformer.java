/*
 * Fades and shrinks pages as they move away from the centre of a ViewPager, so the current page
 * stands out.
 */
package com.dorrevio.itembank.widget.banners;

import android.support.v4.view.ViewPager;
import android.view.View;

public class FadeScalePageTransformer implements ViewPager.PageTransformer {

    private static final float ALPHA_BASE = 0.5f;
    private static final float MIN_SCALE = 0.9f;
    private int position = 0;
    private Banner banner;

    public FadeScalePageTransformer(int position, Banner banner) {
        this.position = position;
        this.banner = banner;
    }

    @Override
    public void transformPage(View page, float position) {
        // Within one page width of centre, alpha = 0.5 + 0.5 × (1 − |position|): 1.0 at centre and
        // 0.5 at ±1. Pages further out keep whatever alpha they were last given.
        if (position < 0 && position >= -1) {
            page.setAlpha(ALPHA_BASE + ALPHA_BASE * (1 + position));
        } else if (position >= 0 && position <= 1) {
            page.setAlpha(ALPHA_BASE + ALPHA_BASE * (1 - position));
        }
        // For example, position 0.05 gives scale 0.95, while position 0.5 gives 0.5, which is
        // raised to the 0.9 floor.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
