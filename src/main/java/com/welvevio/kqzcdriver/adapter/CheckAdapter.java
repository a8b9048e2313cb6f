package com.welvevio.kqzcdriver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

/**
 * Rows of names with a check box each; checked[i] is the state of row i. The caller owns the
 * array, changes it on item clicks and then calls notifyDataSetChanged. The boxes take no clicks
 * themselves, so a tap reaches the list's item click listener.
 */
public class CheckAdapter extends BaseAdapter {

    private final Context context;
    private final String[] names;
    private final boolean[] checked;

    public CheckAdapter(Context context, String[] names, boolean[] checked) {
        this.context = context;
        this.names = names;
        this.checked = checked;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckBox row = (CheckBox) convertView;
        if (row == null) {
            row = new CheckBox(context);
            row.setClickable(false);
            row.setFocusable(false);
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
        }
        row.setText(names[position]);
        row.setChecked(checked[position]);
        return row;
    }
}
