/*
 * Shows a generic list of tags in a BaseAdapter-backed view. setItems replaces the contents and
 * addItems appends, and each ends with a single refresh. A String item is shown as it is, and an
 * EvaluationInfo.TagInfo is shown by its name.
 */
package com.welvevio.kqzcdriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.helpdesk.model.EvaluationInfo;
import com.welvevio.kqzcdriver.R;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter<T> extends BaseAdapter {

    private final List<T> items;
    private final Context context;

    public TagAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call instead of reusing convertView.
        convertView = LayoutInflater.from(context).inflate(R.layout.tag_item, null);
        TextView tv = (TextView) convertView.findViewById(R.id.tv_tag);
        Object o = items.get(position);
        // An item of any other type leaves the text as the tag_item layout defines it.
        if (o instanceof String) {
            tv.setText((String) o);
        } else if (o instanceof EvaluationInfo.TagInfo) {
            tv.setText(((EvaluationInfo.TagInfo)o).getName());
        }
        return convertView;
    }

    public void addItems(List<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Clears first, so afterwards only the given items remain; the one notifyDataSetChanged
     * happens inside addItems.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        addItems(items);
    }
}
