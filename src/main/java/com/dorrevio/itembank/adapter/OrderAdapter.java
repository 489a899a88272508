/*
 * Lists orders in one of two modes fixed at construction: mode 0 shows payment details and mode 1
 * shows delivery state. Each row's views are looked up once, cached in a holder on the view's tag,
 * and rebound from the orders list on every getView. Callers append with addOrders and reset with
 * clearOrders, and each of these redraws the list.
 */
package com.dorrevio.itembank.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.model.OrderInfo;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {
    private Context context;
    private List<OrderInfo> orders = new ArrayList<>();
    /**
     * A value of 0 selects the payment branch in getView and 1 selects the delivery branch. It
     * never changes after construction, so all rows of one adapter use the same branch.
     */
    private int viewType = 0;

    public OrderAdapter(Context context, int viewType) {
        this.context = context;
        this.viewType = viewType;
    }

    /**
     * Appends to the orders already held. To replace the list instead, call clearOrders first.
     */
    public void addOrders(List<OrderInfo> orders) {
        this.orders.addAll(orders);
        notifyDataSetChanged();
    }

    public void clearOrders() {
        this.orders.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (this.orders.size() == 0) {
            return 0;
        }
        return this.orders.size();
    }

    @Override
    public Object getItem(int i) {
        // With no orders this returns null instead of indexing the empty list.
        if (this.orders.size() == 0) {
            return null;
        }
        return this.orders.get(i);
    }

    @Override
    public long getItemId(int i) {
        if (this.orders.size() == 0) {
            return 0;
        }
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        OrderHolder holder = null;
        // Views are found once per inflated row and kept on its tag for later reuse.
        if (view == null) {
            holder = new OrderHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.item_order_list, viewGroup, false);
            holder.payStatus = (TextView) view.findViewById(R.id.item_order_list_pay_status);
            holder.date = (TextView) view.findViewById(R.id.item_order_list_date);
            holder.money = (TextView) view.findViewById(R.id.item_order_list_money);
            holder.payType = (TextView) view.findViewById(R.id.item_order_list_pay_type);
            holder.name = (TextView) view.findViewById(R.id.item_order_list_name);
            holder.id = (TextView) view.findViewById(R.id.item_order_list_id);
            view.setTag(holder);
        } else {
            holder = (OrderHolder) view.getTag();
        }
        switch (this.viewType) {
            case 0:
                // Only paystatus "2" shows the payed label; every other value shows the unpay
                // label.
                if (this.orders.get(i).getPaystatus().equals("2")) {
                    holder.payStatus.setText(this.context.getString(R.string.payed));

                } else {
                    holder.payStatus.setText(this.context.getString(R.string.unpay));
                }
                holder.date.setText(this.orders.get(i).getBuilddate());
                // The amount is shown raw after a yuan sign; for example, totalmoney "12.5" gives
                // "￥12.5".
                holder.money.setText("￥" + this.orders.get(i).getTotalmoney());
                // An empty or null paytype hides the line. "ali" and "wx" show the pay-type label
                // followed by the matching payment name.
                if (TextUtils.isEmpty(this.orders.get(i).getPaytype())) {
                    holder.payType.setVisibility(View.GONE);
                } else {
                    if (this.orders.get(i).getPaytype().equals("ali")) {
                        holder.payType.setVisibility(View.VISIBLE);
                        holder.payType.setText(this.context.getString(R.string.pay_types) + this.context.getString(R.string.ali_pay));
                    } else if (this.orders.get(i).getPaytype().equals("wx")) {
                        holder.payType.setVisibility(View.VISIBLE);
                        holder.payType.setText(this.context.getString(R.string.pay_types) + this.context.getString(R.string.wechat_pay));
                    }
                }
                holder.name.setText(this.context.getString(R.string.class_names) + this.orders.get(i).getClassname());
                holder.id.setText(this.context.getString(R.string.order_number) + this.orders.get(i).getOrderid());

                break;
            case 1:
                int status = -1;
                // Maps the ifsend text "0", "1" or "2" to an int, so the next switch can pick the
                // unsend, sended or arrived label.
                switch (this.orders.get(i).getIfsend()) {
                    case "0":
                        status = 0;
                        break;
                    case "1":
                        status = 1;
                        break;
                    case "2":
                        status = 2;
                        break;
                }
                switch (status) {
                    case 0:
                        holder.payStatus.setText(this.context.getString(R.string.unsend));
                        break;
                    case 1:
                        holder.payStatus.setText(this.context.getString(R.string.sended));
                        break;
                    case 2:
                        holder.payStatus.setText(this.context.getString(R.string.arrived));
                        break;
                }
                holder.date.setText(this.orders.get(i).getBuilddate());
                // Money, pay type and order id are hidden in this mode. Since the mode is fixed
                // per adapter, mode 0 never has to show them again.
                holder.money.setVisibility(View.GONE);
                holder.payType.setVisibility(View.GONE);
                holder.name.setText(this.context.getString(R.string.class_names) + this.orders.get(i).getClassname());
                holder.id.setVisibility(View.GONE);

                break;
        }
        return view;
    }

    private class OrderHolder {
        private TextView payStatus;
        private TextView date;
        private TextView money;
        private TextView payType;
        private TextView name;
        private TextView id;

        private OrderHolder() {
        }
    }
}
