/*
 * Shows a list of strings in a dialog. A NoScrollListView lays out every row at full height.
 * Tapping a row first dismisses the dialog and then forwards the click to the listener set from
 * outside. show refuses an empty array. setItems replaces the array and refreshes the adapter.
 */
package com.welvevio.kqzcdriver.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvevio.kqzcdriver.R;

public class ListDialog extends Dialog implements AdapterView.OnItemClickListener {

	private NoScrollListView listView;
	private AdapterView.OnItemClickListener itemClickListener;
	private ListDialogAdapter adapter;
	private String[] items;
	private Context context;

	public ListDialog(Context context, String[] items) {
		super(context, R.style.list_dialog);
		this.items = items;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.curstom_alertdialog);
		listView = (NoScrollListView) findViewById(R.id.listview);
		adapter = new ListDialogAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void show() {
		// items must be non-null. An empty list is not shown.
		if (items.length == 0) {
			dismiss();
			return;
		}
		super.show();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * adapter is created in onCreate, so this must run after the dialog has been created.
	 */
	public void setItems(String[] items) {
		this.items = items;
		adapter.notifyDataSetChanged();
	}

	class ListDialogAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getItemText(position);
		}

		@Override
		public int getCount() {
			return items.length;
		}

		public String getItemText(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			// The id equals the position, which is the index into items.
			return position;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			// Each row is inflated fresh and the recycled view is ignored. This is acceptable for
			// short lists that are fully measured anyway.
			View listItem = View.inflate(context, R.layout.listdialog_item, null);
			TextView textView = (TextView) listItem.findViewById(R.id.list_item);
			textView.setText(getItemText(position));
			return listItem;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog closes before the callback runs, and the callback still gets the original
		// position.
		if (isShowing()) {
			dismiss();
		}
		if (itemClickListener != null) {
			itemClickListener.onItemClick(parent, view, position, id);
		}
	}

}
