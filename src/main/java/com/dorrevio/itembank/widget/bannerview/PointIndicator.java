/*
 * Draws one dot per item in a horizontal row along the bottom of the banner and enables only the
 * dot of the selected item. attachTo must run first, because it creates the row container.
 * createPoints then fills the row, and onPageSelected toggles the dots' enabled state.
 */
package com.dorrevio.itembank.widget.bannerview;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorrevio.itembank.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     describe:   页面指示器
 * </pre>
 */
public class PointIndicator implements BannerIndicator {
    /**
     * Kept in the same order as the views in the container, so list index equals item index.
     */
    private List<ImageView> dots = new ArrayList<>();
    private LinearLayout container;
    private int count;
    private int currentPosition = 0;
    private @DrawableRes
    int dotDrawable = R.drawable.selector_banner_points;

    @Override
    public void onPageSelected(int position) {
        // Exactly one dot is enabled when position is within 0..dots.size()-1; any other value
        // disables all of them.
        currentPosition = position;
        for (int i = 0; i < dots.size(); i++) {
            ImageView view = dots.get(i);
            if (i == currentPosition) {
                view.setEnabled(true);
            } else {
                view.setEnabled(false);
            }
        }
    }

    @Override
    public void attachTo(ViewGroup parent) {
        container = new LinearLayout(parent.getContext());
        container.setGravity(Gravity.CENTER);
        container.setOrientation(LinearLayout.HORIZONTAL);
        parent.addView(container);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // Full width and 15dp high, pinned to the parent's bottom edge.
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = BannerView.dpToPx(15);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    /**
     * Needs attachTo first, since container is null before that. Calling it again replaces the old
     * dots.
     */
    public void createPoints(int count, Context context) {
        container.removeAllViews();
        dots.clear();
        for (int i = 0; i < count; i++) {
            ImageView dotImageView = new ImageView(context);
            dotImageView.setImageResource(dotDrawable);
            dots.add(dotImageView);
            container.addView(dotImageView);
            // Every dot except the last gets a 5dp right margin, so the gaps sit only between
            // dots.
            if (i != count - 1) {
                // The cast holds because adding the view to the LinearLayout gives it
                // LinearLayout.LayoutParams.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                        dotImageView.getLayoutParams();
                params.rightMargin = BannerView.dpToPx(5);
            }
        }
    }
}
