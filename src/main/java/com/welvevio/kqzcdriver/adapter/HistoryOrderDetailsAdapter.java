/*
 * Lists the charge lines of one order, showing each MoneyBean's item name beside its amount
 * prefixed with ¥. setItems swaps the whole list and refreshes the view, and a null list yields no
 * rows.
 */
package com.welvevio.kqzcdriver.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.HistoryOrderDetailsActivity;
import com.welvevio.kqzcdriver.bean.MoneyBean;

import java.util.List;

public class HistoryOrderDetailsAdapter extends BaseAdapter {
	private HistoryOrderDetailsActivity activity;
	/**
	 * Shared across getView calls and reassigned on each bind to the current row's holder.
	 */
	private ViewHolder holder;
	private List<MoneyBean> items;

	public HistoryOrderDetailsAdapter(List<MoneyBean> items, HistoryOrderDetailsActivity activity) {
		this.items = items;
		this.activity = activity;
	}

	public void setItems(List<MoneyBean> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getMoneyBean(position);
	}

	public MoneyBean getMoneyBean(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row inflates the layout and looks up its two text views; a recycled row gets
		// them back from its tag.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.order_details_money_item, null);
			holder = new ViewHolder();
			holder.itemName = (TextView) convertView.findViewById(R.id.itemName);
			holder.moneyNum = (TextView) convertView.findViewById(R.id.moneyNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MoneyBean money = getMoneyBean(position);
		holder.itemName.setText(money.item);
		// The amount is joined to the currency sign through string concatenation, with no rounding
		// or padding.
		holder.moneyNum.setText("¥" + money.amount);
		return convertView;
	}

	private static class ViewHolder {
		TextView itemName;
		TextView moneyNum;
	}
}
