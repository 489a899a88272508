/*
 * Backs a RecyclerView whose one row layout is picked from the fragment tag given at construction:
 * schedule rows, all-class rows or class-list rows. getItemViewType returns the same type for
 * every position, and onCreateViewHolder inflates the matching layout. onBindViewHolder then
 * branches on the holder class to fill it. Although the class is generic, binding casts each item
 * to VideoInfo, so only VideoInfo lists can be shown. Row taps go to an optional listener along
 * with the position and the item.
 */
package com.dorrevio.itembank.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.model.VideoInfo;
import com.dorrevio.itembank.util.TimeFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<T> items = new ArrayList<>();
    private Context context;
    private  String fragmentTag;
    /**
     * These type ids are compared by value between getItemViewType and onCreateViewHolder. Any id
     * other than the first two falls through to the class-list layout.
     */
    private  int TYPE_SCHEDULE=0;
    private  int TYPE_ALL_CLASS=1;
    private int TYPE_CLASS_LIST=2;
    private  OnItemClickListener itemClickListener;

    public  RecyclerAdapter(Context context,String fragmentTag){
        this.context=context;
        this.fragmentTag=fragmentTag;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if(viewType==this.TYPE_SCHEDULE){
            return  new ScheduleViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_schedule_recyclerview,viewGroup,false));
        }else if(viewType==this.TYPE_ALL_CLASS){
            return  new AllClassViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_allclass_recyclerview,viewGroup,false));
        }else {
            return  new ClassListViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_classlist_info,viewGroup,false));
        }

    }

    /**
     * Receives the tapped view, the position captured when the row was bound, and the item at that
     * position.
     */
    public interface  OnItemClickListener<T>{
       void onItemClick(View view,int position,T t);
    }

    @Override
    public int getItemViewType(int position) {

        // The exact tag "ScheduleFragment" picks schedule rows, "AllClassFragment" picks all-class
        // rows, and any other tag picks class-list rows. Binding also reads the tag's suffix.
        if(this.fragmentTag.equals("ScheduleFragment")){
            return this.TYPE_SCHEDULE;
        }else if(this.fragmentTag.equals("AllClassFragment"))  {
            return this.TYPE_ALL_CLASS;
        }else {
            return this.TYPE_CLASS_LIST;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // Without a context no row is bound, because the colors and resources below need it.
        if(this.context==null){
            return;
        }
        VideoInfo info=(VideoInfo)this.items.get(position);

        if(viewHolder instanceof  ScheduleViewHolder) {
            ScheduleViewHolder holder=(ScheduleViewHolder) viewHolder;
            holder.time.setText(info.getLive_begin() + "-" + info.getLive_end());
            // The end moment becomes one number by dropping separators: the live_date digits
            // followed by the live_end digits. For example, an end of "18:30" adds "1830" after
            // the date digits. The comparison only holds if getCurrentDateTimeNumber uses the same
            // digit layout. Before the end, the row gets the first label in the title color; at or
            // after it, the second label in the line color.
            String endTimeStr = info.getLive_end().replace(":", "");
            String endDateStr = info.getLive_date().replace("-", "");
            long endTimeMinute = Long.parseLong(endDateStr + endTimeStr);
            if (TimeFormatUtil.getCurrentDateTimeNumber() < endTimeMinute) {
                holder.style.setText("(未学)");
                holder.style.setTextColor(this.context.getResources().getColor(R.color.title));
            } else {
                holder.style.setText("(已过期)");
                holder.style.setTextColor(this.context.getResources().getColor(R.color.line));
            }
            holder.fname.setText(info.getFname());
            holder.title.setText(info.getTitle());
            // The listener field is read at tap time, so a listener set after binding still
            // receives taps. The position is the value captured when the row was bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener!=null){
                        itemClickListener.onItemClick(v,position,items.get(position));
                    }
                }
            });
        }else if(viewHolder instanceof  AllClassViewHolder) {
           AllClassViewHolder holder=(AllClassViewHolder) viewHolder;
           holder.fname.setText(info.getName());
           holder.time.setText("课程周期"+info.getDescrip());
           holder.domain.setText(info.getDomain());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener!=null){
                        itemClickListener.onItemClick(v,position,items.get(position));
                    }
                }
            });
        }else if(viewHolder instanceof  ClassListViewHolder) {
            ClassListViewHolder holder=(ClassListViewHolder) viewHolder;
            holder.title.setText(info.getTitle());
            // The tag's suffix picks the type label: "live" gives the first label and "video" the
            // second. Any other suffix sets no label.
            if (fragmentTag.endsWith("live")) {
                holder.type.setText("直播");
            } else if (fragmentTag.endsWith("video")) {
                holder.type.setText("点播");
            }

            holder.time.setText(info.getLive_date() + " " + info.getLive_begin()
                    + "-" + info.getLive_end());
            holder.name.setText("讲师:" + info.getAuthor());
            // Row numbers are 1-based: position 0 shows "1".
            holder.tvPositions.setText(String.valueOf(position+1));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener!=null){
                        itemClickListener.onItemClick(v,position,items.get(position));
                    }
                }
            });
        }

    }

    /**
     * Each holder finds its views once, in its constructor, and reuses them across binds.
     */
    private class ScheduleViewHolder<T> extends  RecyclerView.ViewHolder{
        private TextView title;
        private TextView style;
        private TextView time;
        private TextView fname;
        public ScheduleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            style = (TextView) itemView.findViewById(R.id.style);
            time = (TextView) itemView.findViewById(R.id.time);
            fname = (TextView) itemView.findViewById(R.id.fname);
        }
    }
    private  class  ClassListViewHolder<T> extends RecyclerView.ViewHolder{
        private TextView title;
        private TextView type;
        private TextView time;
        private TextView name;
        private TextView tvPositions;
        public ClassListViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.time);
            type = (TextView) itemView.findViewById(R.id.type);
            name = (TextView) itemView.findViewById(R.id.name);
            tvPositions=(TextView) itemView.findViewById(R.id.tv_positions);
        }
    }
    private  class  AllClassViewHolder<T> extends RecyclerView.ViewHolder{
        private TextView time;
        private TextView fname;
        private TextView domain;
        public AllClassViewHolder(View itemView) {
            super(itemView);
            time = (TextView)itemView.findViewById(R.id.time);
            fname=(TextView)itemView.findViewById(R.id.fname);
            domain=(TextView)itemView.findViewById(R.id.domain) ;
        }
    }

    /**
     * Takes a raw listener type, so the item type is not checked here.
     */
    public void setItemClickListener(OnItemClickListener listener){
       this.itemClickListener=listener;
    }

    /**
     * Appends and redraws; null is ignored.
     */
    public  void addItems(List<T> items){
        if(items==null) {
            return;
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying. The next addItems call redraws.
     */
    public  void clearItems(){
    this.items.clear();
    }
}
