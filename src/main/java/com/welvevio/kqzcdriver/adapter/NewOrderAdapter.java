/*
 * Shows incoming orders as rows of time, start address, end address and amount taken from
 * NewOrderBean items. setOrders replaces the whole list and refreshes the view, and a null list
 * shows no rows.
 */
package com.welvevio.kqzcdriver.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.bean.NewOrderBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewOrderAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Shared across getView calls and reassigned on each bind.
	 */
	private ViewHolder holder;
	private List<NewOrderBean> orders;
	/**
	 * One formatter is reused across binds and gives the order's clock time with seconds, for
	 * example 14:05:09.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	public NewOrderAdapter(Activity activity, List<NewOrderBean> orders) {
		this.activity = activity;
		this.orders = orders;
	}

	public void setOrders(List<NewOrderBean> orders) {
		this.orders = orders;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		return getOrder(position);
	}

	public NewOrderBean getOrder(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a newly inflated row does the view lookups; a recycled row reuses the holder stored
		// in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.new_order_item, null);
			holder.orderTime = (TextView) convertView.findViewById(R.id.orderTime);
			holder.startAddress = (TextView) convertView.findViewById(R.id.startAddress);
			holder.endAddress = (TextView) convertView.findViewById(R.id.endAddress);
			holder.moneyNum = (TextView) convertView.findViewById(R.id.moneyNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewOrderBean order = getOrder(position);
		holder.orderTime.setText(timeFormat.format(new Date(order.time)));
		holder.startAddress.setText(order.s_addr);
		holder.endAddress.setText(order.t_addr);
		// String.valueOf writes the amount as plain text with no currency sign.
		holder.moneyNum.setText(String.valueOf(order.amount));
		return convertView;
	}

	private static class ViewHolder {
		TextView orderTime;
		TextView startAddress;
		TextView endAddress;
		TextView moneyNum;
	}
}
