/*
 * Turns a string array into a list of single TextView rows built in code. A style fixed at
 * construction picks a menu look or a wrapping look for all rows. Rows are recycled, so the look
 * set when a row is built stays with it as it is reused.
 */
package com.welvevio.kqzcdriver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One line of text a row. style 0 is a menu (one line, larger text); any other style is a list of
 * questions whose text wraps.
 */
public class TextListAdapter extends BaseAdapter {

    private final Context context;
    private final String[] items;
    private final int style;

    public TextListAdapter(Context context, String[] items, int style) {
        this.context = context;
        this.items = items;
        this.style = style;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            // At density 2.0, style 0 gives 32 px of padding on each side and any other style
            // gives 20 px.
            int padding = (int) ((style == 0 ? 16 : 10) * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setTextSize(style == 0 ? 17 : 15);
            // With true, menu entries stay on one line; with false, question text wraps over as
            // many lines as it needs.
            row.setSingleLine(style == 0);
        }
        row.setText(items[position]);
        return row;
    }
}
