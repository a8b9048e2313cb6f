/*
 * Lists fee rows on the trip details screen from two parallel lists, where index i pairs a fee
 * name with its amount. The row count comes from names, so values needs at least as many entries.
 * Rows reuse recycled views through a holder kept in each view's tag.
 */
package com.welvevio.kqzcdriver.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.BaseActivity;

import java.util.List;

/**
 *
 * 行程详情上，费用列表显示
 *
 */
public class TravelBillAdapter extends BaseAdapter {

	//上下文环境
	private BaseActivity activity;

	/**
	 * Fee names, paired by index with values.
	 */
	private List<String> names;
	private List<Float> values;
	
	/**
	 * Holder of the row most recently bound; it is only read inside getView.
	 */
	private ViewHolder holder;

	public TravelBillAdapter(BaseActivity activity, List<String>names, List<Float> values) {
		super();
		this.activity = activity;
		this.names = names;
		this.values = values;
	}

	/**
	 * 获取总行数
	 */
	@Override
	public int getCount() {
		return names.size();
	}

	/**
	 *
	 * 获取 字段名:值
	 */
	public String getLabel(int i) {
		// Joins the name and the amount with a colon, so "fee" and 12.5 give "fee:12.5".
		return names.get(i) + ":" + String.valueOf(values.get(i));
	}
	
	@Override
	public Object getItem(int position) {
		return getLabel(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 每个表格行数据的显示
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are looked up once per inflated row, and later binds of a recycled row read them
		// back from the tag.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.order_details_money_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.itemName);
			holder.amountView = (TextView) convertView.findViewById(R.id.moneyNum);
			//复用holder
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//绑定布局数据显示
		holder.nameView.setText(names.get(position));
		// The amount gets the suffix 元, so 12.5 is shown as "12.5元".
		holder.amountView.setText(String.valueOf(values.get(position)) + "元");
		return convertView;
	}
	
	private static class ViewHolder{
		TextView nameView;
		TextView amountView;
	}

}
