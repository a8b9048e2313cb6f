/*
 * Supplies the rows of a list of booked orders, binding each AppointmentOrderBean to a recycled
 * appointment_item view through a ViewHolder. Accepted orders show the service layout with call
 * and start buttons and a background for accepted orders, and they show a countdown once the order
 * time is within an hour of the server clock. Orders not yet accepted show the robOrder image
 * instead. Each button carries its row position as its tag and reports clicks to this adapter,
 * which passes them to the listener set through setItemClickListener, so that listener reads
 * getTag() to find the order.
 */
package com.welvevio.kqzcdriver.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.BaseActivity;
import com.welvevio.kqzcdriver.bean.AppointmentOrderBean;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.utils.OrderUtils;

import java.util.ArrayList;
import java.util.List;

public class AppointmentOrderAdapter extends BaseAdapter implements View.OnClickListener {
	private BaseActivity activity;
	private List<AppointmentOrderBean> orders;
	/**
	 * Receives every click from the robOrder, call and startService views; while it is null, those
	 * clicks are dropped.
	 */
	private View.OnClickListener clickListener;

	public AppointmentOrderAdapter(BaseActivity activity, List<AppointmentOrderBean> orders) {
		this.activity = activity;
		this.orders = orders;
	}

	public void setOrders(List<AppointmentOrderBean> orders) {
		this.orders = orders;
		notifyDataSetChanged();
	}

	public void addOrders(List<AppointmentOrderBean> orders) {
		// A null list left by the constructor or setOrders is replaced with an empty ArrayList, so
		// the append can go ahead.
		if (this.orders == null) {
			this.orders = new ArrayList<>();
		}
		this.orders.addAll(orders);
		notifyDataSetChanged();
	}

	public void removeOrder(int position) {
		// Later orders shift down one index; notifyDataSetChanged rebinds the visible rows so
		// their button tags match the new positions.
		this.orders.remove(position);
		notifyDataSetChanged();
	}

	public void setItemClickListener(View.OnClickListener l) {
		this.clickListener = l;
	}

	@Override
	public int getCount() {
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		return getOrder(position);
	}

	public AppointmentOrderBean getOrder(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated view does the findViewById lookups; a recycled view gets its
		// holder back from its tag.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.appointment_item, null);
			holder = new ViewHolder();
			holder.moneyNum = (TextView) convertView.findViewById(R.id.moneyNum);
			holder.orderDate = (TextView) convertView.findViewById(R.id.orderDate);
			holder.orderTime = (TextView) convertView.findViewById(R.id.orderTime);
			holder.surplusTime = (TextView) convertView.findViewById(R.id.surplusTime);
			holder.startAddress = (TextView) convertView.findViewById(R.id.startAddress);
			holder.endAddress = (TextView) convertView.findViewById(R.id.endAddress);
			holder.robOrder = (ImageView) convertView.findViewById(R.id.robOrder);
			holder.serviceLayout = convertView.findViewById(R.id.serviceLayout);
			holder.call = (LinearLayout) convertView.findViewById(R.id.call);
			holder.startService = (LinearLayout) convertView.findViewById(R.id.startService);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AppointmentOrderBean order = getOrder(position);
		holder.moneyNum.setText("￥" + order.amount);
		holder.orderDate.setText(OrderUtils.formatDayLabel(order.time));
		holder.orderTime.setText(OrderUtils.formatTime(order.time));
		// Whole minutes left, truncated toward zero: 59.9 minutes gives 59, and an order 30
		// seconds in the past gives 0.
		long minus = minutesUntil(order.time);
		// The countdown appears only for accepted orders at most 60 minutes away; a value of 45
		// shows 还有45分钟, while 0 or any negative value shows 立即出发.
		if (minus <= 60 && order.accept) {
			holder.surplusTime.setVisibility(View.VISIBLE);
			if (minus > 0) {
				holder.surplusTime.setText("还有" + minus + "分钟");
			} else {
				holder.surplusTime.setText("立即出发");
			}
		} else {
			holder.surplusTime.setVisibility(View.GONE);
		}
		holder.startAddress.setText(order.order.source);
		holder.endAddress.setText(order.order.target);

		if (order.accept) {
			holder.robOrder.setVisibility(View.GONE);
			holder.serviceLayout.setVisibility(View.VISIBLE);
		} else {
			holder.robOrder.setVisibility(View.VISIBLE);
			holder.serviceLayout.setVisibility(View.GONE);
		}

		// The tags are set again on every bind because a recycled view may have held a different
		// position.
		holder.robOrder.setTag(position);
		holder.call.setTag(position);
		holder.startService.setTag(position);

		// The adapter itself is the listener, so one forwarding path serves all three buttons.
		holder.robOrder.setOnClickListener(this);
		holder.call.setOnClickListener(this);
		holder.startService.setOnClickListener(this);

		if (order.accept) {
			convertView.findViewById(R.id.itemView).setBackgroundResource(R.drawable.appointment_item_bg_accept);
		} else {
			convertView.findViewById(R.id.itemView).setBackgroundResource(R.drawable.appointment_item_bg_no_accept);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			clickListener.onClick(v);
		}
	}

	/**
	 * Turns the millisecond gap between the order time and the cached server time into minutes
	 * with long division, so the result is negative for past orders.
	 */
	private long minutesUntil(long time) {
		long now = AppCacheManager.getInstance().getServerTime();
		return (time - now) / 1000 / 60;
	}

	/**
	 * Caches the row's child views so that rebinding a recycled row skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		public TextView moneyNum;
		public TextView orderDate;
		public TextView orderTime;
		public TextView surplusTime;
		public TextView startAddress;
		public TextView endAddress;
		public ImageView robOrder;
		public View serviceLayout;
		public LinearLayout call;
		public LinearLayout startService;
	}
}
