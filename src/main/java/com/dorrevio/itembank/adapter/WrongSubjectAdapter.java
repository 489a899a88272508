/*
 * Lists wrongly answered subjects as numbered rows with their update time, adding pages through
 * addItems. Tapping a row opens ExercisesPagerFragment for that subject's id and leaves the
 * current screen open.
 */
package com.dorrevio.itembank.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.fragment.ExercisesPagerFragment;
import com.dorrevio.itembank.model.WrongSubject;
import com.dorrevio.itembank.util.TimeFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class WrongSubjectAdapter extends BaseAdapter {

	private Context context;
	private List<WrongSubject> items = new ArrayList<WrongSubject>();

	public WrongSubjectAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public WrongSubject getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		WrongSubjectViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new WrongSubjectViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_wrong, null);
			viewHolder.subjectText = (TextView) convertView.findViewById(R.id.subject);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.time);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (WrongSubjectViewHolder) convertView.getTag();
		}

		// Numbering is position plus one, so the first row reads "1." followed by the subject
		// text.
		viewHolder.subjectText.setText((position + 1) + "." + items.get(position).getSubject());
		viewHolder.timeText.setText(TimeFormatUtil.formatDateTime(items.get(position).getUpdate_date()));

		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The subject id, not the row position, goes to the exercise screen under WRONGID.
				bundle.putLong("WRONGID", items.get(position).getSubject_id());
				CreateFragmentActivity.startFragment(context, ExercisesPagerFragment.class, bundle);
			}
		});

		return convertView;
	}

	private class WrongSubjectViewHolder {
		private TextView subjectText;
		private TextView timeText;
	}

	/**
	 * Appends to the current items and redraws; a null list changes nothing.
	 */
	public void addItems(List<WrongSubject> list) {
		if (list == null)
			return;
		items.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Unlike addItems, this does not notify observers, so the shown rows update only at the next
	 * notification.
	 */
	public void clear() {
		items.clear();
	}
}
