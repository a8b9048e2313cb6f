/*
 * Keeps an in-memory list of at most five recent push messages, newest first, and shows each one's
 * title, time and text. addMessage drops the oldest entry when five are already held and then
 * inserts at the top. Each row's close icon removes that row's message and refreshes the list.
 */
package com.welvevio.kqzcdriver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.bean.PushMessageBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MainMsgListAdapter extends BaseAdapter {
	private Context context;
	private ViewHolder holder;
	private List<PushMessageBean> messages;

	/**
	 * The list starts empty rather than null, so getCount needs no null check.
	 */
	public MainMsgListAdapter(Context context) {
		this.context = context;
		messages = new ArrayList<>();
	}
	
	public void addMessage(PushMessageBean msg) {
		// With five held, the last and oldest entry is removed before the insert, so the size
		// stays at five and adding a sixth message evicts the earliest one.
		if (messages.size() >= 5) {
			messages.remove(messages.size() - 1);
		}
		messages.add(0, msg);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	public PushMessageBean getMessage(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.main_activity_msg_item, null);
			holder.msgType = (TextView) convertView.findViewById(R.id.msgType);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.msgContent = (TextView) convertView.findViewById(R.id.msgContent);
			holder.close = (ImageView) convertView.findViewById(R.id.close);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PushMessageBean msg = getMessage(position);

		holder.msgContent.setText(msg.data.msg);
		holder.time.setText(formatTime(msg.data.time));
		holder.msgType.setText(msg.data.title);
		// A new listener is set on every bind and captures that bind's position; the refresh after
		// removal rebinds the remaining rows with their new positions.
		holder.close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messages.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	private String formatTime(long time) {
		// Month and day, then two spaces, then 24-hour time, for example 03/07  14:05.
		return new SimpleDateFormat("MM/dd  HH:mm").format(time);
	}

	private static class ViewHolder {
		public TextView msgType;
		public TextView time;
		public TextView msgContent;
		public ImageView close;
	}
}
