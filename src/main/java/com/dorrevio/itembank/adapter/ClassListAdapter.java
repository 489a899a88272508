/*
 * Fills one row of a class list from a VideoInfo. The item_class_list layout goes to the
 * LayoutListAdapter base, which calls bindView with the row's holder, its item and its position.
 * The context is kept only to read the author format string.
 */
package com.dorrevio.itembank.adapter;

import android.content.Context;
import android.widget.TextView;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.model.VideoInfo;

public class ClassListAdapter extends LayoutListAdapter<VideoInfo> {

    private Context context;

    public ClassListAdapter(Context context) {
        super(context, R.layout.item_class_list);
        this.context = context;
    }

    @Override
    public void bindView(CommonViewHolder commonViewHolder, VideoInfo videoInfo, int i) {
        TextView title = (TextView) commonViewHolder.findView(R.id.item_class_list_title);
        TextView time = (TextView) commonViewHolder.findView(R.id.item_class_list_time);
        TextView author = (TextView) commonViewHolder.findView(R.id.item_class_list_author);
        title.setText(videoInfo.getTitle());
        // Shows the date, a space, then the begin and end times joined by a dash.
        time.setText(videoInfo.getLive_date() + " " + videoInfo.getLive_begin()
                + "-" + videoInfo.getLive_end());
        author.setText(String.format(context.getString(R.string.author), videoInfo.getAuthor()));
    }
}
