/*
 * Shows score packages as selectable tiles with one highlighted. selectedPosition starts at -1,
 * meaning nothing is picked yet, and row 0 is drawn selected in that state. After
 * setSelectedPosition, only the chosen row is drawn selected. Each bind first resets the
 * background to unselected, because a recycled view may still carry the selected drawable.
 */
package com.dorrevio.itembank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.model.ScoreResponse;

import java.util.ArrayList;
import java.util.List;

public class ScoreAdapter extends BaseAdapter {
    private List<ScoreResponse.Score> scores = new ArrayList<>();
    private Context context;
    /**
     * -1 means no explicit choice. getSelectedPosition still returns -1 in that state, even though
     * row 0 is drawn highlighted.
     */
    private int selectedPosition = -1;

    public ScoreAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null or empty input is ignored without a redraw.
     */
    public void addScores(List<ScoreResponse.Score> scores) {
        if (scores == null) return;
        if(scores.size()==0){
            return;
        }
        this.scores.addAll(scores);
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return this.scores.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
       ScoreHolder holder = null;
        if(convertView==null){

            convertView= LayoutInflater.from(this.context).inflate(R.layout.item_jifen_new,null);
            holder  =new  ScoreHolder();
            holder.root = (LinearLayout) convertView.findViewById(R.id.itemRoot);
            holder.beanText = (TextView) convertView.findViewById(R.id.itemBean);
            convertView.setTag(holder);
        }else {
            holder = (ScoreHolder) convertView.getTag();
        }

        // The score is joined directly to the bean suffix from resources.
        holder.beanText.setText(scores.get(position).getScore() + this.context.getString(R.string.bean));
        holder.root.setBackgroundResource(R.drawable.corners_pay_unselect);
        if(this.selectedPosition==-1&&position==0){
            holder.root.setBackgroundResource(R.drawable.corners_pay_select);
        }
        if(this.selectedPosition==position){
            holder.root.setBackgroundResource(R.drawable.corners_pay_select);
        }
        return convertView;
    }

    @Override
    public ScoreResponse.Score getItem(int i) {
        if(this.scores.size()>0){
            return this.scores.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Empties the list without a redraw. Callers add new scores or notify afterwards.
     */
    public  void clearScores(){
        if(this.scores.size()>0) {
            this.scores.clear();
        }
    }
    /**
     * Only stores the index. The highlight moves when the list is next redrawn, for example after
     * notifyDataSetChanged.
     */
    public  void setSelectedPosition(int position){
        this.selectedPosition=position;
    }

  private   class ScoreHolder{
        private LinearLayout root;
        private TextView beanText;

      private ScoreHolder() {
      }
  }

}
