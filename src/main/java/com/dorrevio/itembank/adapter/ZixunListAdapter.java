/*
 * Feeds a list view with entries whose imgtype string picks one of six row types, each shown with
 * a matching layout. getView inflates a new row or reuses a recycled one, keeps that row's child
 * views in a holder stored as the view's tag, then fills in title, user name, hit count and up to
 * three pictures. Pictures load through Glide or ImageLoader from the upload base URL plus each
 * relative photo path. A shared read-state map, keyed by aid, picks the title color. Callers fill
 * the list with addItems and empty it with clearItems, and both trigger a redraw.
 */
package com.dorrevio.itembank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.dorrevio.itembank.ItemBank;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.http.ItemBankApi;
import com.dorrevio.itembank.model.ZixunClassResult;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.widget.ImageLoader;
import com.dorrevio.itembank.widget.RoundedCornerTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZixunListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Entries in display order. getItems hands out this same list, so changes made through it
     * appear only after notifyDataSetChanged runs.
     */
    private List<ZixunClassResult.ZixunList> items = new ArrayList<ZixunClassResult.ZixunList>();
    /**
     * These codes also index the recycle pools, so every value getItemViewType returns must stay
     * within 0..5 to fit the count of 6 in getViewTypeCount.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_SINGLE_IMAGE = 1;
    public static final int TYPE_TRIPLE_IMAGE = 2;
    public static final int TYPE_SPECIAL = 3;
    public static final int TYPE_IMAGE_ONLY = 4;
    public static final int TYPE_OTHER = 5;
    /**
     * Holders are shared fields, not kept per row. Each getView call first assigns the one for its
     * type, either from a fresh inflate or from the recycled view's tag, so binding always reads
     * the holder of the row being built.
     */
    TextHolder textHolder = null;
    SingleImageHolder singleImageHolder = null;
    TripleImageHolder tripleImageHolder = null;
    GridHolder gridHolder = null;
    ImageHolder imageHolder = null;
    /**
     * Maps an entry's aid to its read flag. A missing key means unread, and its title is drawn
     * black.
     */
    private Map<String, Boolean> readStates = new HashMap<>();
    private String listType = "2";
    private boolean firstLoad = true;
    /**
     * Photo paths from the server are relative and get this prefix before loading.
     */
    private static final String UPLOAD_URL_PREFIX = ItemBankApi.UPLOAD_FILES_BASE_URL;

    public ZixunListAdapter(Context context) {
        this.context = context;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    /**
     * Returns the live map rather than a copy. An aid a caller marks true here takes the read
     * color the next time its row is bound.
     */
    public Map<String, Boolean> getReadStates() {
        return readStates;
    }

    public List<ZixunClassResult.ZixunList> getItems() {
        return items;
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
        // The id is just the position, so after clearItems the same id can belong to a different
        // entry. addItems only appends, so ids of rows already shown stay the same.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Compares the imgtype string against fixed codes: "0" gives text, "1" single image, "3"
        // triple, "200" special and "5" image only. Any other value, such as "2" or "4", falls
        // through to TYPE_OTHER and uses the text layout. equals is called on getImgtype, so a
        // null imgtype throws here.
        if (items.get(position).getImgtype().equals("0")) {
            return TYPE_TEXT;
        } else if (items.get(position).getImgtype().equals("1")) {
            return TYPE_SINGLE_IMAGE;
        } else if (items.get(position).getImgtype().equals("3")) {
            return TYPE_TRIPLE_IMAGE;
        } else if (items.get(position).getImgtype().equals("200")) {
            return TYPE_SPECIAL;
        } else if (items.get(position).getImgtype().equals("5")) {
            return TYPE_IMAGE_ONLY;
        } else {
            return TYPE_OTHER;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        // A new row inflates the layout for its type, collects its child views into a new holder
        // and stores that holder as the tag for later reuse.
        if (convertView == null) {
            switch (type) {
                case TYPE_TEXT:
                // Special and other rows use the same layout and holder as text rows.
                case TYPE_SPECIAL:
                case TYPE_OTHER:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_zixunpager0, parent, false);
                    textHolder = new TextHolder();
                    textHolder.title = (TextView) convertView.findViewById(R.id.title);
                    textHolder.name = (TextView) convertView.findViewById(R.id.name);
                    textHolder.hits = (TextView) convertView.findViewById(R.id.hits);
                    convertView.setTag(textHolder);
                    break;
                case TYPE_SINGLE_IMAGE:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_zixunpager1, parent, false);
                    singleImageHolder = new SingleImageHolder();
                    singleImageHolder.title = (TextView) convertView.findViewById(R.id.title);
                    singleImageHolder.name = (TextView) convertView.findViewById(R.id.name);
                    singleImageHolder.hits = (TextView) convertView.findViewById(R.id.hits);
                    singleImageHolder.image = (ImageView) convertView.findViewById(R.id.img);
                    // Image height (509:800 of a third of the usable width) plus padding
                    convertView.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 20.0F)) * 509/800/ 3 + AppUtils.dpToPx(context, 20.0F)
                    ));
                    // Worked example of the row height set above: with a 1080 px screen and 20 dp
                    // at 60 px, (1080 - 60) * 509 = 519180, / 800 = 648, / 3 = 216 px of image, +
                    // 60 = 276 px. Multiplying before dividing keeps integer division from
                    // dropping more precision.
                    convertView.setTag(singleImageHolder);
                    break;
                case TYPE_TRIPLE_IMAGE:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_zixunpager3, parent, false);
                    tripleImageHolder = new TripleImageHolder();
                    tripleImageHolder.title = (TextView) convertView.findViewById(R.id.title);
                    tripleImageHolder.name = (TextView) convertView.findViewById(R.id.name);
                    tripleImageHolder.hits  = (TextView) convertView.findViewById(R.id.hits);
                    tripleImageHolder.container = (LinearLayout) convertView.findViewById(R.id.ll);
                    tripleImageHolder.image1 = (ImageView) convertView.findViewById(R.id.img1);
                    tripleImageHolder.image2 = (ImageView) convertView.findViewById(R.id.img2);
                    tripleImageHolder.image3 = (ImageView) convertView.findViewById(R.id.img3);
                    //图片高度作为对齐依据
                    tripleImageHolder.container.setLayoutParams(
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 20.0F))* 509/800/3
                                    // 图片高度 单项显示图片利用相同的规则
                                    // 所以不需要加以区分
                            )
                    );
                    // Same image height as the single-image row: with a 1080 px screen and 60 px
                    // for 20 dp, the container is 216 px tall, with no padding added.
                    convertView.setTag(tripleImageHolder);
                    break;
                case TYPE_IMAGE_ONLY:
                    // No height is fixed for this row type. ImageLoader is given the target width
                    // when the row is bound.
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_zixunpager5, parent, false);
                    imageHolder = new ImageHolder();
                    imageHolder.title = (TextView) convertView.findViewById(R.id.title);
                    imageHolder.image = (ImageView) convertView.findViewById(R.id.img);
                    convertView.setTag(imageHolder);
                    break;

            }
        } else {
            // The list view only hands back a convertView made for the same view type, so the
            // holder class in its tag matches the cast for that type.
            switch (type) {
                case TYPE_TEXT:
                case TYPE_SPECIAL:
                case TYPE_OTHER:
                    textHolder = (TextHolder) convertView.getTag();
                    break;
                case TYPE_SINGLE_IMAGE:
                    singleImageHolder = (SingleImageHolder) convertView.getTag();
                    break;
                case TYPE_TRIPLE_IMAGE:
                    tripleImageHolder = (TripleImageHolder) convertView.getTag();
                    break;
                case TYPE_IMAGE_ONLY:
                    imageHolder = (ImageHolder) convertView.getTag();
                    break;
            }
        }

        if (context != null ) {
            switch (type) {
                case TYPE_TEXT:
                case TYPE_SPECIAL:
                case TYPE_OTHER:
                    textHolder.title.setText(items.get(position).getTitle());
                    textHolder.name.setText(items.get(position).getUsername());
                    textHolder.hits.setText(items.get(position).getHits());
                    // Only a null or a true flag changes the color. For a false flag, the title
                    // keeps whatever color the reused view already had. The same check repeats for
                    // every row type.
                    if (readStates.get(items.get(position).getAid()) == null) {
                        textHolder.title.setTextColor(context.getResources().getColor(R.color.black));
                    } else if (readStates.get(items.get(position).getAid())) {
                        textHolder.title.setTextColor(context.getResources().getColor(R.color.btn_white_pressed));
                    }
                    break;
                case TYPE_SINGLE_IMAGE:
                    singleImageHolder.title.setText(items.get(position).getTitle());
                    singleImageHolder.name.setText(items.get(position).getUsername());
                    singleImageHolder.hits.setText(items.get(position).getHits());
                    if (readStates.get(items.get(position).getAid()) == null) {
                        singleImageHolder.title.setTextColor(context.getResources().getColor(R.color.black));
                    } else if (readStates.get(items.get(position).getAid())) {
                        singleImageHolder.title.setTextColor(context.getResources().getColor(R.color.btn_white_pressed));
                    }
                    // Only the first url is shown. A null or empty list loads nothing and shows
                    // no picture, not the one a recycled row had.
                    Glide.clear(singleImageHolder.image);
                    // Clearing the drawable after cancelling means an entry with no photo shows an
                    // empty image view.
                    singleImageHolder.image.setImageDrawable(null);
                    if (context != null && items.get(position).getPhotourl() != null) {
                        if (items.get(position).getPhotourl().size() > 0 ) {
                            // Glide applies the transforms in the order given: it crops the
                            // picture to the view's bounds, then rounds the corners. The loading
                            // drawable shows while the fetch runs, the error drawable shows if it
                            // fails, and dontAnimate swaps the result in without a fade.
                            Glide.with(context).load(UPLOAD_URL_PREFIX + items.get(position).getPhotourl().get(0))
                                    .transform(new CenterCrop(ItemBank.getContext()),
                                            new RoundedCornerTransform(ItemBank.getContext(), 6))
                                    .placeholder(R.drawable.loading)
                                    .error(R.drawable.error)
                                    .dontAnimate().into(singleImageHolder.image);
                        }
                    }
                    break;
                case TYPE_TRIPLE_IMAGE:
                    // All three images are hidden before binding, so a reused row does not keep
                    // pictures visible from an earlier entry that had more. A list with 0 entries,
                    // or more than 3, leaves all three hidden.
                    tripleImageHolder.image1.setVisibility(View.GONE);
                    tripleImageHolder.image2.setVisibility(View.GONE);
                    tripleImageHolder.image3.setVisibility(View.GONE);
                    tripleImageHolder.title.setText(items.get(position).getTitle());
                    tripleImageHolder.name.setText(items.get(position).getUsername());
                    tripleImageHolder.hits.setText(items.get(position).getHits());
                    if (readStates.get(items.get(position).getAid()) == null) {
                        tripleImageHolder.title.setTextColor(context.getResources().getColor(R.color.black));
                    } else if (readStates.get(items.get(position).getAid())) {
                        tripleImageHolder.title.setTextColor(context.getResources().getColor(R.color.btn_white_pressed));
                    }
                    if (context != null && items.get(position).getPhotourl() != null) {
                        // Each branch matches an exact count. Image n is made visible and loads
                        // url n, so for example two urls show image1 and image2 and leave image3
                        // hidden.
                        if (items.get(position).getPhotourl().size() == 1) {
                            tripleImageHolder.image1.setVisibility(View.VISIBLE);
                            Glide.with(context).load(UPLOAD_URL_PREFIX + items.get(position).getPhotourl().get(0))
                                    .transform(new CenterCrop(ItemBank.getContext()), new RoundedCornerTransform(ItemBank.getContext(),
                                            6))
                                    .placeholder(R.drawable.loading)
                                    .error(R.drawable.error)
                                    .dontAnimate().into(tripleImageHolder.image1);
                        }
                        if (items.get(position).getPhotourl().size() == 2) {
                            tripleImageHolder.image1.setVisibility(View.VISIBLE);
                            tripleImageHolder.image2.setVisibility(View.VISIBLE);
                            Glide.with(context).load(UPLOAD_URL_PREFIX + items.get(position).getPhotourl().get(0))
                                    .transform(new CenterCrop(ItemBank.getContext()), new RoundedCornerTransform(ItemBank.getContext(),
                                            6))
                                    .placeholder(R.drawable.loading)
                                    .error(R.drawable.error)
                                    .dontAnimate().into(tripleImageHolder.image1);
                            Glide.with(context).load(UPLOAD_URL_PREFIX + items.get(position).getPhotourl().get(1))
                                    .transform(new CenterCrop(ItemBank.getContext()), new RoundedCornerTransform(ItemBank.getContext(),
                                            6))
                                    .placeholder(R.drawable.loading)
                                    .error(R.drawable.error)
                                    .dontAnimate().into(tripleImageHolder.image2);
                        }
                        // Three urls fill all three image views, from left to right in list order.
                        if (items.get(position).getPhotourl().size() == 3) {
                            tripleImageHolder.image1.setVisibility(View.VISIBLE);
                            tripleImageHolder.image2.setVisibility(View.VISIBLE);
                            tripleImageHolder.image3.setVisibility(View.VISIBLE);
                            Glide.with(context).load(UPLOAD_URL_PREFIX + items.get(position).getPhotourl().get(0))
                                    .transform(new CenterCrop(ItemBank.getContext()), new RoundedCornerTransform(ItemBank.getContext(),
                                            6))
                                    .placeholder(R.drawable.loading)
                                    .error(R.drawable.error)
                                    .dontAnimate().into(tripleImageHolder.image1);
                            Glide.with(context).load(UPLOAD_URL_PREFIX + items.get(position).getPhotourl().get(1))
                                    .transform(new CenterCrop(ItemBank.getContext()), new RoundedCornerTransform(ItemBank.getContext(),
                                            6))
                                    .placeholder(R.drawable.loading)
                                    .error(R.drawable.error)
                                    .dontAnimate().into(tripleImageHolder.image2);
                            Glide.with(context).load(UPLOAD_URL_PREFIX + items.get(position).getPhotourl().get(2))
                                    .transform(new CenterCrop(ItemBank.getContext()), new RoundedCornerTransform(ItemBank.getContext(),
                                            6))
                                    .placeholder(R.drawable.loading)
                                    .error(R.drawable.error)
                                    .dontAnimate().into(tripleImageHolder.image3);
                        }
                    }
                    break;
                case TYPE_IMAGE_ONLY:
                    // Image-only rows show just a title and one picture, with no name or hit
                    // count.
                    imageHolder.title.setText(items.get(position).getTitle());
                    if (readStates.get(items.get(position).getAid()) == null) {
                        imageHolder.title.setTextColor(context.getResources().getColor(R.color.black));
                    } else if (readStates.get(items.get(position).getAid())) {
                        imageHolder.title.setTextColor(context.getResources().getColor(R.color.btn_white_pressed));
                    }
                    // Cancels any load still pending on the reused view, so a late result from an
                    // earlier entry cannot overwrite this row's picture.
                    Glide.clear(imageHolder.image);
                    imageHolder.image.setImageDrawable(null);
                    if (context != null && items.get(position).getPhotourl() != null) {
                        // Only the first url is used. The width passed to ImageLoader is the
                        // screen width minus 20 dp, the same usable width the other image rows
                        // start from.
                        if (items.get(position).getPhotourl().size() > 0 ) {
                            // Image spans the usable screen width
                            ImageLoader.loadImageWithWidth(context,
                                    UPLOAD_URL_PREFIX + items.get(position).getPhotourl().get(0),
                                    imageHolder.image,
                                    AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 20.0F));
                        }
                    }
                    break;
            }
        }
        return convertView;
    }

    /**
     * Empties the list and asks the view to redraw, leaving no rows. readStates is kept, so
     * entries loaded again keep their read color.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends the new entries after the ones already shown. A null or empty list returns early and
     * skips the redraw.
     */
    public void addItems(List<ZixunClassResult.ZixunList> items) {
        if (items == null) {
            return;
        }
        if (items.size() == 0) {
            return;
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Child views of the text layout, which text, special and other rows all share.
     */
    private static class TextHolder {
        private TextView title;
        private TextView name;
        private TextView hits;
    }

    private static class SingleImageHolder {
        private TextView title;
        private TextView name;
        private TextView hits;
        private ImageView image;
    }

    /**
     * container wraps the three image views. Its height is set once, when the row is inflated, and
     * is kept when the row is reused.
     */
    private static class TripleImageHolder {
        private TextView title;
        private TextView name;
        private TextView hits;
        private LinearLayout container;
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
    }

    private static class GridHolder {
        private GridView grid;
        private LinearLayout container;
    }

    private static class ImageHolder {
        private TextView title;
        private ImageView image;
    }

    /**
     * Must be larger than the highest type code, TYPE_OTHER = 5. The list view keeps one recycle
     * pool per type, so reused views always match their row's layout.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }
}
