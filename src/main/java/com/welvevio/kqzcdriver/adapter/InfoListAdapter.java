/*
 * Lays out parallel title and value arrays as two equal columns in a list, building each row in
 * code once and then recycling it. Rows are counted from titles, and position i pairs titles[i]
 * with values[i]. The style is fixed when the adapter is built and only decides whether titles are
 * drawn grey.
 */
package com.welvevio.kqzcdriver.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Rows of a title and its value (the bill's fee rows, a profile's fields): the title on the left,
 * the value on the right. style 0 shows the title grey; any other style shows both in the same
 * colour.
 */
public class InfoListAdapter extends BaseAdapter {

    private final Context context;
    private final String[] titles;
    private final String[] values;
    private final int style;

    public InfoListAdapter(Context context, String[] titles, String[] values, int style) {
        this.context = context;
        this.titles = titles;
        this.values = values;
        this.style = style;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            TextView title = new TextView(context);
            TextView value = new TextView(context);
            value.setGravity(Gravity.END);
            // Both columns get width 0 and weight 1, so each takes half the row; the value is
            // right-aligned in its half.
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(value, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        TextView title = (TextView) row.getChildAt(0);
        TextView value = (TextView) row.getChildAt(1);
        title.setText(titles[position]);
        // With 3 titles and 2 values, the third row shows its title and an empty value instead of
        // reading past the values array.
        value.setText(position < values.length ? values[position] : "");
        // Only style 0 sets a colour. Because the style never changes for this adapter, a recycled
        // row in any other style has never been turned grey.
        if (style == 0) {
            title.setTextColor(Color.GRAY);
        }
        return row;
    }
}
