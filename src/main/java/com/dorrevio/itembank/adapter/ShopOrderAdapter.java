/*
 * Renders a growing list of order records in one of three layouts, chosen once by mode at
 * construction. Modes 1 and 2 show paid orders with a payment status, and mode 2 adds the payment
 * channel and score; any other mode shows exchange orders with consignee details. Callers feed
 * data through addOrders and clear, and both refresh the list. Only the exchange layout attaches a
 * click handler, which reopens an incomplete exchange in ShopOrderFragment and closes the current
 * Activity.
 */
package com.dorrevio.itembank.adapter;

import android.app.Activity;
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
import com.dorrevio.itembank.fragment.ShopOrderFragment;
import com.dorrevio.itembank.model.OrderInfo;

import java.util.ArrayList;
import java.util.List;

public class ShopOrderAdapter extends BaseAdapter {

	/**
	 * Starts empty; it grows only through addOrders and empties only through clear.
	 */
	private List<OrderInfo> orders = new ArrayList<OrderInfo>();
	private Context context;
	/**
	 * Picks the row layout for every row; 0, or any value other than 1 or 2, chooses the exchange
	 * layout.
	 */
	private int mode = 0;

	public ShopOrderAdapter(Context context, int mode) {
		this.context = context;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null on an empty list instead of indexing into it; with items present, position
		// must be in range.
		if (orders.size() == 0)
			return null;
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ShopOrderViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ShopOrderViewHolder();
			// Inflating against parent with attachToRoot false lets the row layout's own layout
			// parameters apply.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_shoporderlist, parent, false);

			viewHolder.statusText = (TextView) convertView
					.findViewById(R.id.status);
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.date);
			viewHolder.moneyText = (TextView) convertView
					.findViewById(R.id.money);
			viewHolder.shopNameText = (TextView) convertView
					.findViewById(R.id.shopname);
			viewHolder.payTypeText = (TextView) convertView
					.findViewById(R.id.paytype);
			viewHolder.vipYearsText = (TextView) convertView
					.findViewById(R.id.vipyears);
			viewHolder.orderIdText = (TextView) convertView
					.findViewById(R.id.orderid);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
			viewHolder.phoneText = (TextView) convertView
					.findViewById(R.id.phone);
			viewHolder.addressText = (TextView) convertView
					.findViewById(R.id.address);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ShopOrderViewHolder) convertView.getTag();
		}

		// Each branch sets the visibility of the optional lines it doesn't fill, since a recycled
		// row keeps whatever the previous bind left.
		if (mode == 1) {
			// Codes "1" to "5" map to the pay_wait, pay_successs, pay_fail, pay_over and pay_close
			// strings; any other code leaves the status text from the previous bind.
			switch (orders.get(position).getPaystatus()) {
			case "1":
				viewHolder.statusText
						.setText(context.getString(R.string.pay_wait));
				break;
			case "2":
				viewHolder.statusText.setText(context
						.getString(R.string.pay_successs));
				break;
			case "3":
				viewHolder.statusText.setText(context
						.getString(R.string.pay_fail));
				break;
			case "4":
				viewHolder.statusText
						.setText(context.getString(R.string.pay_over));
				break;
			case "5":
				viewHolder.statusText.setText(context
						.getString(R.string.pay_close));
				break;
			}
			viewHolder.dateText.setText(orders.get(position).getBuilddate());
			// Mode 1 totals take the bean suffix, while mode 2 uses the yuan suffix for the same
			// field.
			viewHolder.moneyText.setText(orders.get(position).getTotalmoney()
					+ context.getString(R.string.bean));
			viewHolder.shopNameText.setText(context
					.getString(R.string.goods_name)
					+ orders.get(position).getClassname());
			viewHolder.payTypeText.setVisibility(View.GONE);
			viewHolder.vipYearsText.setVisibility(View.GONE);
			viewHolder.orderIdText.setText(context
					.getString(R.string.orderid)
					+ orders.get(position).getOrderid());
			viewHolder.nameText.setVisibility(View.GONE);
			viewHolder.phoneText.setVisibility(View.GONE);
			viewHolder.addressText.setVisibility(View.GONE);
		} else if (mode == 2) {
			switch (orders.get(position).getPaystatus()) {
			case "1":
				viewHolder.statusText
						.setText(context.getString(R.string.pay_wait));
				break;
			case "2":
				viewHolder.statusText.setText(context
						.getString(R.string.pay_successs));
				break;
			case "3":
				viewHolder.statusText.setText(context
						.getString(R.string.pay_fail));
				break;
			case "4":
				viewHolder.statusText
						.setText(context.getString(R.string.pay_over));
				break;
			case "5":
				viewHolder.statusText.setText(context
						.getString(R.string.pay_close));
				break;
			}
			viewHolder.dateText.setText(orders.get(position).getBuilddate());
			viewHolder.moneyText.setText(orders.get(position).getTotalmoney()
					+ context.getString(R.string.yuan));
			// For example, a score of 50 shows the goods_score text, then 50, then the bean text.
			viewHolder.shopNameText.setText(context
					.getString(R.string.goods_score)
					+ orders.get(position).getScore()
					+ context.getString(R.string.bean));
			// "ali" and "wx" show the payment channel and an empty string hides the line; any
			// other value leaves the line as the recycled row had it.
			switch (orders.get(position).getPaytype()) {
			case "ali":
				viewHolder.payTypeText.setVisibility(View.VISIBLE);
				viewHolder.payTypeText.setText(context
						.getString(R.string.payType)
						+ context.getString(R.string.alipay));
				break;
			case "wx":
				viewHolder.payTypeText.setVisibility(View.VISIBLE);
				viewHolder.payTypeText.setText(context
						.getString(R.string.payType)
						+ context.getString(R.string.wechat));
				break;
			case "":
				viewHolder.payTypeText.setVisibility(View.GONE);
				break;
			}
			viewHolder.vipYearsText.setVisibility(View.GONE);
			viewHolder.orderIdText.setText(context
					.getString(R.string.orderid)
					+ orders.get(position).getOrderid());
			viewHolder.nameText.setVisibility(View.GONE);
			viewHolder.phoneText.setVisibility(View.GONE);
			viewHolder.addressText.setVisibility(View.GONE);
		} else {
			// Status "1" marks a finished exchange and reveals the consignee, contact and address
			// lines. Any other value, null included, shows incomplete_information and hides them,
			// because equals is called on the literal.
			if ("1".equals(orders.get(position).getStatus())) {
				viewHolder.statusText.setText(R.string.exchange_success);
				viewHolder.nameText.setVisibility(View.VISIBLE);
				viewHolder.phoneText.setVisibility(View.VISIBLE);
				viewHolder.addressText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.statusText.setText(R.string.incomplete_information);
				viewHolder.nameText.setVisibility(View.GONE);
				viewHolder.phoneText.setVisibility(View.GONE);
				viewHolder.addressText.setVisibility(View.GONE);
			}

			viewHolder.dateText.setText(orders.get(position).getBdate());
			viewHolder.moneyText.setText(orders.get(position).getTotalmoney()
					+ context.getString(R.string.bean));
			viewHolder.shopNameText.setText(context
					.getString(R.string.goods_name)
					+ orders.get(position).getShopname());
			viewHolder.payTypeText.setVisibility(View.GONE);
			viewHolder.vipYearsText.setVisibility(View.GONE);
			viewHolder.orderIdText.setText(context
					.getString(R.string.order_number)
					+ orders.get(position).getOrderid());
			viewHolder.nameText.setText(context
					.getString(R.string.consignee)
					+ orders.get(position).getTruename());
			viewHolder.phoneText.setText(context
					.getString(R.string.contact_way)
					+ orders.get(position).getUsername());
			viewHolder.addressText
					.setText(context
							.getString(R.string.receiver_address)
							+ orders.get(position).getAdress());

			// Incomplete exchange orders open the form to fill in the missing information
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Guards the Activity cast and the startFragment call below.
					if (context == null)
						return;
					// Completed exchanges ignore taps; only incomplete ones pass their orderid and
					// shopname on to the form.
					if (!"1".equals(orders.get(position).getStatus())) {
						Bundle bundle = new Bundle();
						bundle.putString("orderid", orders.get(position)
								.getOrderid());
						bundle.putString("shopname", orders.get(position)
								.getShopname());
						CreateFragmentActivity.startFragment(context,
								ShopOrderFragment.class, bundle);
						((Activity) context).finish();
					}
				}
			});
		}

		return convertView;
	}

	private final class ShopOrderViewHolder {
		private TextView statusText;
		private TextView dateText;
		private TextView moneyText;
		private TextView shopNameText;
		private TextView payTypeText;
		private TextView vipYearsText;
		private TextView orderIdText;
		private TextView nameText;
		private TextView phoneText;
		private TextView addressText;
	}

	/**
	 * Appends rather than replaces, so pages of results accumulate; a null list is ignored without
	 * a refresh.
	 */
	public void addOrders(List<OrderInfo> list) {
		if (list == null)
			return;
		orders.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Empties the list and redraws; mode is left unchanged.
	 */
	public void clear() {
		orders.clear();
		notifyDataSetChanged();
	}
}
