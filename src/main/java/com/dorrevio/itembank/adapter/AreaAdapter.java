/*
 * Lists one level of a three-step area picker: provinces, the cities of one province, or the area
 * names of one city, depending on which constructor built it. Each constructor sets just one of
 * the three sources, and getCount, getItem and getView check them in the same order to pick the
 * level. Tapping a row writes its name into the selectedNames slot for that level. It then either
 * opens the next level's screen with the chosen item and the names so far, or, at the last level,
 * broadcasts the full names array.
 */
package com.dorrevio.itembank.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.fragment.AreaSelectFragment;
import com.dorrevio.itembank.model.Province;

import java.util.List;

public class AreaAdapter extends BaseAdapter {

	private Context context;
	private List<Province> provinces;
	private Province province;
	private Province.City city;
	/**
	 * Holds the chosen province, city and area names at indexes 0, 1 and 2. Only the
	 * province-level constructor keeps this fresh array; the other two use the array handed down
	 * from the previous level.
	 */
	private String[] selectedNames = new String[3];

	public AreaAdapter(Context context, List<Province> provinces) {
		this.context = context;
		this.provinces = provinces;
	}

	public AreaAdapter(Context context, Province province, String[] names) {
		this.context = context;
		this.province = province;
		this.selectedNames = names;
	}

	public AreaAdapter(Context context, Province.City city, String[] names) {
		this.context = context;
		this.city = city;
		this.selectedNames = names;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AreaViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new AreaViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.string_item, null);
			viewHolder.label = (TextView) convertView
					.findViewById(R.id.textView);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AreaViewHolder) convertView.getTag();
		}

		// Only one source is non-null, so just one of these three setText calls runs.
		if (provinces != null)
			viewHolder.label.setText(provinces.get(position).getName());
		if (province != null)
			viewHolder.label.setText(province.getCity().get(position).getName());
		if (city != null)
			viewHolder.label.setText(city.getArea().get(position));

		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (provinces != null) {
					Bundle bundle = new Bundle();
					// The next screen opens with TAG2 to show its cities, and the context must be an
					// Activity.
					bundle.putSerializable("DATA", provinces.get(position));
					bundle.putString("TAG", "TAG2");
					selectedNames[0] = provinces.get(position).getName();
					bundle.putStringArray("AREADATA", selectedNames);
					CreateFragmentActivity.startFragment(context,
							AreaSelectFragment.class, bundle);
					((Activity) context).finish();
				}

				// City level sends the tapped city as DATA with TAG3 and fills slot 1, keeping the
				// province name written at the previous level.
				if (province != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("DATA", province.getCity().get(position));
					bundle.putString("TAG", "TAG3");
					selectedNames[1] = province.getCity().get(position).getName();
					bundle.putStringArray("AREADATA", selectedNames);
					CreateFragmentActivity.startFragment(context,
							AreaSelectFragment.class, bundle);
					((Activity) context).finish();
				}

				// The area level ends the picker: the action string and the DATA extra carry all
				// three names to any receiver registered for that action, and the calling Activity
				// is closed.
				if (city != null) {
					Intent intent = new Intent();
					intent.setAction("AreaSelectFragment");
					selectedNames[2] = city.getArea().get(position);
					intent.putExtra("DATA", selectedNames);
					context.sendBroadcast(intent);
					((Activity) context).finish();
				}
			}
		});

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		if (provinces != null)
			return provinces.get(position);
		if (province != null)
			return province.getCity().get(position);
		if (city != null)
			return city.getArea().get(position);

		return null;
	}

	@Override
	public int getCount() {
		if (provinces != null) {
			return provinces.size();
		} else if (province != null) {
			return province.getCity().size();
		} else if (city != null) {
			return city.getArea().size();
		}
		// Reached only when the chosen source was passed in as null.
		return 0;
	}

	private class AreaViewHolder {
		private TextView label;

	}

}
