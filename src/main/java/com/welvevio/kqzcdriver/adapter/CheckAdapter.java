package com.welvevio.kqzcdriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * Rows of a label with a check mark. The marks are read from the caller's array, which the caller
 * changes on a tap and then calls notifyDataSetChanged().
 */
public class CheckAdapter extends BaseAdapter {

    private final Context context;
    private final String[] labels;
    private final boolean[] checked;

    public CheckAdapter(Context context, String[] labels, boolean[] checked) {
        this.context = context;
        this.labels = labels;
        this.checked = checked;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) convertView;
        if (row == null) {
            row = (CheckedTextView) LayoutInflater.from(context)
                    .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        row.setText(labels[position]);
        row.setChecked(checked[position]);
        return row;
    }
}
