/*
 * Shows the caller's list of city lines in a ListView, one plain TextView per row built in code.
 * The adapter keeps the caller's list itself, so changes to it appear once notifyDataSetChanged is
 * called.
 */
package com.welvevio.kqzcdriver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvevio.kqzcdriver.model.CityLineItem;

import java.util.ArrayList;

/**
 * Rows of the intercity lines the driver can pick: each line's name.
 */
public class CityLineAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<CityLineItem> items;

    public CityLineAdapter(Context context, ArrayList<CityLineItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is; the cast holds because this adapter only ever hands
        // out TextViews.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            // 12 dp turned into pixels: at density 2.0 that is 24 px on each side, and the int
            // cast truncates any fraction.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
        }
        row.setText(items.get(position).name);
        return row;
    }
}
