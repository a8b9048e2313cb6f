/*
 * Fills a list of past messages from MsgBean items, showing a type label, the content, and the
 * message time split into weekday, month-day and hour-minute text. The details view is shown only
 * when the message has an action whose data holds a non-empty url. setMessages replaces the list
 * and addMessages appends to it, and each then refreshes the view.
 */
package com.welvevio.kqzcdriver.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.BaseActivity;
import com.welvevio.kqzcdriver.bean.MsgBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryMsgAdapter extends BaseAdapter {
	private BaseActivity activity;
	/**
	 * Shared across getView calls and reassigned on each bind to the holder of the row being
	 * drawn.
	 */
	private ViewHolder holder;
	private List<MsgBean> messages;

	public HistoryMsgAdapter(BaseActivity activity, List<MsgBean> messages) {
		this.activity = activity;
		this.messages = messages;
	}

	public void setMessages(List<MsgBean> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	public void addMessages(List<MsgBean> messages) {
		// Appends in place to the list object passed in earlier, so the caller's list grows too.
		this.messages.addAll(messages);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	public MsgBean getMessage(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.history_msg_item, null);
			holder.msgType = (TextView) convertView.findViewById(R.id.msgType);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.week = (TextView) convertView.findViewById(R.id.week);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.msgContent = (TextView) convertView.findViewById(R.id.msgContent);
			holder.seeMsgDetails = convertView.findViewById(R.id.seeMsgDetails);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MsgBean msg = getMessage(position);
		// Only the system and order types have a label; any other type clears it. The match ignores
		// case.
		if (msg.type.equalsIgnoreCase("system")) {
			holder.msgType.setText("系统消息");
		} else if (msg.type.equalsIgnoreCase("order")) {
			holder.msgType.setText("订单消息");
		} else {
			holder.msgType.setText("");
		}
		holder.msgContent.setText(msg.msg);
		holder.week.setText(formatWeekday(msg.time));
		holder.date.setText(formatDate(msg.time));
		holder.time.setText(formatTime(msg.time));

		msg = getMessage(position);
		// Each null check guards the next dereference; a null action, null data, or a null or
		// empty url all hide the details view.
		if (msg.action == null || msg.action.data == null || TextUtils.isEmpty(msg.action.data.url)) {
			holder.seeMsgDetails.setVisibility(View.GONE);
		} else {
			holder.seeMsgDetails.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private String formatTime(long time) {
		// A new formatter is made on each call, and format(Object) takes the Long milliseconds
		// directly, giving 24-hour time such as 14:05 in the default time zone.
		return new SimpleDateFormat("HH:mm").format(time);
	}

	private String formatDate(long time) {
		// Gives the month and day with Chinese unit characters, for example 03月07日.
		return new SimpleDateFormat("MM月dd日").format(time);
	}

	private String formatWeekday(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(time));
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and the switch maps these
		// to Chinese weekday names; the empty string would remain only for a value outside that
		// range.
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		String week = "";
		switch (weekday) {
		case 1:
			week = "周日";
			break;
		case 2:
			week = "周一";
			break;
		case 3:
			week = "周二";
			break;
		case 4:
			week = "周三";
			break;
		case 5:
			week = "周四";
			break;
		case 6:
			week = "周五";
			break;
		case 7:
			week = "周六";
			break;
		}
		return week;
	}

	private static class ViewHolder {
		public TextView msgType;
		public TextView date;
		public TextView week;
		public TextView time;
		public TextView msgContent;
		public View seeMsgDetails;
	}
}
