/*
 * Backs the order history list with OrderListBean rows and offers queries by position for the
 * caller to act on. Finished orders show their income in dark text with a completed icon, or a red
 * amount awaiting payment with a pay icon when arrearage_amount is negative. Other orders show 实时单
 * or 预约单 in yellow, with a cancel, timeout or running icon. isSettled and hasArrears split
 * finished orders by the sign of arrearage_amount. getOrderState maps the listed states to
 * strings, and every other state to null.
 */
package com.welvevio.kqzcdriver.adapter;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.BaseActivity;
import com.welvevio.kqzcdriver.bean.OrderListBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistoryOrderAdapter extends BaseAdapter {
	private BaseActivity activity;
	/**
	 * Shared across getView calls and reassigned on each bind.
	 */
	private ViewHolder holder;
	private List<OrderListBean> orders;
	/**
	 * One formatter is reused across binds, giving text such as 03-07 14:05 in the default time
	 * zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

	public HistoryOrderAdapter(List<OrderListBean> orders, BaseActivity activity) {
		this.orders = orders;
		this.activity = activity;
	}

	public void setOrders(List<OrderListBean> orders) {
		this.orders = orders;
		notifyDataSetChanged();
	}

	public void addOrders(List<OrderListBean> orders) {
		// With no list yet, the incoming list itself is adopted rather than copied, so later
		// appends also grow the caller's list.
		if (this.orders == null) {
			setOrders(orders);
		} else {
			this.orders.addAll(orders);
			notifyDataSetChanged();
		}
	}

	/**
	 * A finished order counts as settled when arrearage_amount is zero or positive: 0 is settled,
	 * -12 is not.
	 */
	public boolean isSettled(int position) {
		return orders.get(position).state.equalsIgnoreCase("finish") && orders.get(position).arrearage_amount >= 0;
	}

	/**
	 * Among finished orders this is the exact complement of isSettled, true only when
	 * arrearage_amount is below zero.
	 */
	public boolean hasArrears(int position) {
		return orders.get(position).state.equalsIgnoreCase("finish") && orders.get(position).arrearage_amount < 0;
	}

	public String getOrderState(int position) {
		String state = orders.get(position).state;
		// An order_type of exactly Bespeak in the Accept state returns the marker string
		// AppointmentOrderActivity before the general checks, and both comparisons here are
		// case-sensitive.
		if (orders.get(position).order_type.equals("Bespeak") && "Accept".equals(state)) {
			return "AppointmentOrderActivity";
		}
		// The six listed states are returned as stored, keeping their original case, so a state of
		// go returns go; cancelled, timed-out and any other states return null.
		if ("Accept".equalsIgnoreCase(state) || "Go".equalsIgnoreCase(state) || "Ok".equalsIgnoreCase(state) || "Start".equalsIgnoreCase(state) || "End".equalsIgnoreCase(state) || "finish".equalsIgnoreCase(state)) {
			return state;
		}
		return null;
	}

	public String getOrderId(int position) {
		return orders.get(position).order_id;
	}

	@Override
	public int getCount() {
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		return getOrder(position);
	}

	public OrderListBean getOrder(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.history_order_item, null);
			holder.moneyNumOrStyle = (TextView) convertView.findViewById(R.id.moneyNumOrStyle);
			holder.orderDate = (TextView) convertView.findViewById(R.id.orderDate);
			holder.startAddress = (TextView) convertView.findViewById(R.id.startAddress);
			holder.endAddress = (TextView) convertView.findViewById(R.id.endAddress);
			holder.orderCancel = (ImageView) convertView.findViewById(R.id.orderCancel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OrderListBean order = getOrder(position);
		Date date = new Date(order.time);
		holder.orderDate.setText(dateFormat.format(date));
		holder.startAddress.setText(order.source);
		holder.endAddress.setText(order.target);
		if (order.state.equalsIgnoreCase("finish")) {
			holder.moneyNumOrStyle.setTextColor(ContextCompat.getColor(activity,R.color.color_333333));
			// A negative income puts the minus sign before the currency sign, so -25 becomes -¥25.
			if (order.in_amount < 0) {
				holder.moneyNumOrStyle.setText("-¥"+Math.abs(order.in_amount));
			}else{
				holder.moneyNumOrStyle.setText("¥" + order.in_amount);
			}
			holder.orderCancel.setImageResource(R.mipmap.app_complete);
			// Arrears replace the income text, colour and icon set just above; an arrearage_amount
			// of -30 shows 等待付款 with ¥30 on the next line.
			if (order.arrearage_amount < 0) {
				holder.moneyNumOrStyle.setTextColor(ContextCompat.getColor(activity,R.color.color_f85b5b));
				holder.moneyNumOrStyle.setText("等待付款\r\n￥" + Math.abs(order.arrearage_amount));
				holder.orderCancel.setImageResource(R.mipmap.go_pay);
			}
		} else {
			holder.moneyNumOrStyle.setTextColor(ContextCompat.getColor(activity,R.color.color_ffcd64));
			holder.orderCancel.setImageResource(R.mipmap.now_order_cancel);
			if (order.order_type.equalsIgnoreCase("Now")) {
				holder.moneyNumOrStyle.setText("实时单");
			} else {
				holder.moneyNumOrStyle.setText("预约单");
			}

			// Cancelled and aborted states keep the cancel icon set above and make it visible,
			// while timeouts and every other state swap in a different icon.
			if (order.state.equalsIgnoreCase("PCancel") || order.state.equalsIgnoreCase("DCancel") || order.state.equalsIgnoreCase("Abort")) {
				holder.orderCancel.setVisibility(View.VISIBLE);
			} else if (order.state.equalsIgnoreCase("PTimeout") || order.state.equalsIgnoreCase("DTimeout")) {
				holder.orderCancel.setImageResource(R.mipmap.app_order_timeout);
			} else {
				holder.orderCancel.setImageResource(R.mipmap.app_order_runing);
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView moneyNumOrStyle;
		TextView orderDate;
		TextView startAddress;
		TextView endAddress;
		ImageView orderCancel;
	}
}
