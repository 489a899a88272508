/*
 * Drives a list of DirectoryThird rows that can be topped by one header row holding a grid of
 * DirectorySecond entries. Whenever secondItems is non-empty, the header takes position 0 and
 * every other position maps to data index position-1 through toDataIndex. getCount, getItem,
 * getItemId and getItemViewType all follow that mapping. The header's grid adapter is created when
 * the header view is inflated. It is refilled only while needsRefresh is set: the methods that add
 * second-level items turn the flag on, and binding the header turns it off.
 */
package com.dorrevio.itembank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.model.DirectorySecond;
import com.dorrevio.itembank.model.DirectoryThird;
import com.dorrevio.itembank.model.ZixunHomepageResult;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.widget.FontTextView;
import com.dorrevio.itembank.widget.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DirectoryListAdapter extends BaseAdapter {
    /**
     * These ids are returned by getItemViewType and must stay below getViewTypeCount (2), because
     * ListView uses them as indexes into its per-type recycler.
     */
    public final static int TYPE_ITEM = 0;
    public final static int TYPE_HEADER = 1;
    public  interface OnDirectoryClickListener{
        void onDirectoryClick(DirectoryThird result);
    }
    private ZixunHomepageResult.Sort sort;
    private List<DirectoryThird> thirdItems=new ArrayList<DirectoryThird>();
    private List<DirectorySecond> secondItems=new ArrayList<DirectorySecond>();
    private List<DirectorySecond> selectedItems=new ArrayList<>();
    private Context context;
    private DirectoryAdapter gridAdapter;
    private OnDirectoryClickListener listener;
    /**
     * These hold the view holder most recently inflated or fetched in getView. getView sets the
     * right one before binding, so they carry no state from one call to the next.
     */
    private GridHolder gridHolder = null;
private HomepageHolder homepageHolder = null;
    /**
     * Starts true so the first header bind fills the grid. Later header binds skip the refill
     * until new second-level items arrive.
     */
    private boolean needsRefresh=true;
    private int aspectDenominator=67;
    private int aspectNumerator=34;
    public  DirectoryListAdapter(Context context){
        this.context=context;
    }

    public  DirectoryListAdapter(Context context, ZixunHomepageResult.Sort sort) {
        this.context = context;
        this.sort = sort;
    }

    public  void setListener(OnDirectoryClickListener listener){
        this.listener=listener;
    }

    /**
     * Null input is ignored without a notify. An empty list still notifies but leaves the grid
     * alone, since needsRefresh is set only when something was added.
     */
    public  void addSecondItems(List<DirectorySecond> items){
        if(items==null){
            return;
        }
        if (items.size()>0){
            this.secondItems.addAll(items);
            this.needsRefresh=true;
        }
        notifyDataSetChanged();
    }
    /**
     * Maps a list position to an index in thirdItems. With a header, position 3 gives 2; without
     * one, the position is unchanged. For the header position this yields -1, so getItem(0) must
     * not be called while a header is shown.
     */
    public  int toDataIndex(int index){
        if(this.secondItems.size()>0){
            return  index-1;
        }
        return  index;
    }
    @Override
    public int getCount() {
        // Adds one slot for the header when there are second-level items. For example, 5
        // third-level items with a non-empty header gives 6.
        if(this.secondItems.size()>0){
            return this.thirdItems.size()+1;
        }

        return this.thirdItems.size();
    }

    @Override
    public DirectoryThird getItem(int i) {
        return this.thirdItems.get(toDataIndex(i));
    }

    @Override
    public long getItemId(int i) {
        return toDataIndex(i);
    }


    @Override
    public int getItemViewType(int position) {
// Only position 0 is the header, and only when second-level items exist; every other position is
// an item row.
return this.secondItems.size()>0&&position==0?TYPE_HEADER:TYPE_ITEM;
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public  void addThirdItems(List<DirectoryThird> thirdItems){
        if(thirdItems==null){
            return;
        }
      if(thirdItems.size()>0)  {
          this.thirdItems.addAll(thirdItems);
      }
      notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy. Changes a caller makes to it alter the rows, and
     * they are drawn only after a notifyDataSetChanged.
     */
    public List<DirectoryThird> getThirdItems() {
        return thirdItems;
    }
    /**
     * Adds only when both lists are non-empty, and marks the header for refill. It does not call
     * notifyDataSetChanged, so the rows change on the next redraw the caller triggers.
     */
    public  void addSecondAndSelectedItems(List<DirectorySecond> secondItems,List<DirectorySecond> selectedItems){
        if(secondItems==null||selectedItems==null) {
            return;
        }
       if(secondItems.size()>0&&selectedItems.size()>0){
           this.secondItems.addAll(secondItems);
           this.needsRefresh=true;
           this.selectedItems.addAll(selectedItems);
        }
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        // The first switch gets a holder for the row's type, either by inflating a new view or by
        // reading convertView's tag. The second switch binds data into that holder. Because
        // getViewTypeCount is 2, a recycled convertView always carries the holder for its own
        // type.
        int type = getItemViewType(position);

        switch(type) {
            case TYPE_ITEM:
                if(convertView==null) {
                    convertView = LayoutInflater.from(this.context).inflate(R.layout.item_homepage_pager_list, parent, false);
                    homepageHolder = new HomepageHolder();
                    homepageHolder.image = (ImageView) convertView.findViewById(R.id.img);
                    homepageHolder.titleTips = (FontTextView) convertView.findViewById(R.id.title_tips);
                    homepageHolder.title = (FontTextView) convertView.findViewById(R.id.title);
                    homepageHolder.description = (FontTextView) convertView.findViewById(R.id.dec);
                    homepageHolder.jumpUrl = (FontTextView) convertView.findViewById(R.id.jumpurl);
                    homepageHolder.metaKeywords = (FontTextView) convertView.findViewById(R.id.metakeywords);
                    homepageHolder.price = (FontTextView) convertView.findViewById(R.id.price);
                    // The image spans the screen width minus 20dp on each side, and its height is
                    // width*34/67 in integer math. For example, a 1080px screen where dpToPx(20)
                    // is 60 gives 960 wide and 960*34/67 = 487 high. Multiplying before dividing
                    // keeps 34/67 from truncating to 0.
                    homepageHolder.image.setLayoutParams(new LinearLayout.LayoutParams
                            (AppUtils.getScreenWidth(this.context) -
                                    AppUtils.dpToPx(this.context, 20) * 2,
                                    (AppUtils.getScreenWidth(context) -
                                            AppUtils.dpToPx(this.context,20) * 2) * aspectNumerator / aspectDenominator));
                    convertView.setTag(homepageHolder);

                }else {
                    homepageHolder = (HomepageHolder) convertView.getTag();
                }

                break;
            case TYPE_HEADER:
                if(convertView==null) {
                    convertView = LayoutInflater.from(this.context).inflate(R.layout.item_gridview, parent, false);
                    gridHolder = new GridHolder();
                    gridHolder.gridView = (GridView) convertView.findViewById(R.id.gridView);
                    this.gridAdapter = new DirectoryAdapter(this.context);
                    gridHolder.gridView.setAdapter(this.gridAdapter);
                    gridHolder.gridView.setFocusable(false);
                    convertView.setTag(gridHolder);
                } else {
                    gridHolder = (GridHolder) convertView.getTag();
                }
                break;

        }

        switch(type) {
            case TYPE_ITEM:
              if(this.context!=null) {
                  // The tip label shows only on the first item row under the header, list position
                  // 1. Recycled rows hide it again.
                  if(position==1&&this.secondItems.size()>0){
                      homepageHolder.titleTips.setVisibility(View.VISIBLE);
                  }else {
                      homepageHolder.titleTips.setVisibility(View.GONE);
                  }
               if(this.thirdItems.get(toDataIndex(position)).getIcon()!=null){
                   ImageLoader.loadImageWithTransform(this.context,this.thirdItems.get(toDataIndex(position)).getIcon(),homepageHolder.image,12,false,false,true,true);
               }else {
                   // A recycled row drops the picture, and any load still running, of the item it showed before.
                   Glide.clear(homepageHolder.image);
                   homepageHolder.image.setImageDrawable(null);
               }
                homepageHolder.title.setText(this.thirdItems.get(toDataIndex(position)).getName());
                homepageHolder.description.setText(this.thirdItems.get(toDataIndex(position)).getDescribes());
                homepageHolder.jumpUrl.setText(String.format(this.context.getString(R.string.numbers),this.thirdItems.get(toDataIndex(position)).getMost() ));
                homepageHolder.metaKeywords.setText(String.format(this.context.getString(R.string.registers), this.thirdItems.get(toDataIndex(position)).getNum()));
                // A null, "0" or empty price shows the free label. Any other value is formatted
                // into the scores string; for example, "30" fills that template with 30.
                if(this.thirdItems.get(toDataIndex(position)).getPrice()==null){
                    homepageHolder.price.setText(this.context.getString(R.string.free));
                }else if(this.thirdItems.get(toDataIndex(position)).getPrice().equals("0")||this.thirdItems.get(toDataIndex(position)).getPrice().equals("")){
                    homepageHolder.price.setText(this.context.getString(R.string.free));
                }else{
                    homepageHolder.price.setText(String.format(context.getString(R.string.scores), this.thirdItems.get(toDataIndex(position)).getPrice()));
                }
              }
                break;
            case TYPE_HEADER:
                // Clearing first keeps a re-bound header from duplicating entries. The
                // selected-aware fill is used when selected items exist, and the plain list
                // otherwise.
                if (this.context != null && needsRefresh) {
                    needsRefresh = false;
                    this.gridAdapter.clearData();
                   if(selectedItems.size()>0) {
                       this.gridAdapter.addDirectoriesWithMore(this.secondItems,this.selectedItems);
                   }else {
                       this.gridAdapter.addDirectories(this.secondItems);
                   }
                }
                break;

        }


        return convertView;
    }


    /**
     * Caches the item row's views on its tag, so a recycled row skips findViewById.
     */
    private class HomepageHolder {

        private ImageView badge;
        private FontTextView jumpUrl;
        private FontTextView metaKeywords;
        private FontTextView price;
        private ImageView image;
        private FontTextView title;
        private FontTextView titleTips;
        private FontTextView description;
        private LinearLayout container;
        private FontTextView subtitle;
    }

    private class GridHolder {

        private GridView gridView;
    }

    /**
     * Clears all three lists without setting needsRefresh, and notifies so no stale row stays
     * on screen when nothing is added afterwards.
     */
    public  void clearAllItems(){
        this.thirdItems.clear();
        this.secondItems.clear();
        this.selectedItems.clear();
        notifyDataSetChanged();
    }
}
