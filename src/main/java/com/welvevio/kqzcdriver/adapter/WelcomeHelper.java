/*
 * Supplies one small round dot view for each page, to be shown in a grid. Every dot is drawn the
 * same light grey. The count is fixed when the adapter is built, so a different number of pages
 * needs a new adapter.
 */
package com.welvevio.kqzcdriver.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * The dots under a row of pages, one per page, for a GridView with one column per dot.
 */
public class WelcomeHelper extends BaseAdapter {

    private final Context context;
    private final int count;

    public WelcomeHelper(Context context, int count) {
        this.context = context;
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View dot = convertView != null ? convertView : new View(context);
        // 8 dp in pixels: at density 3.0 each dot is 24 by 24 px. AbsListView layout params are
        // the kind a grid's children take.
        int size = (int) (8 * context.getResources().getDisplayMetrics().density);
        dot.setLayoutParams(new AbsListView.LayoutParams(size, size));
        // A fresh oval is made on every bind, so a recycled dot is redrawn exactly like a new one.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.LTGRAY);
        dot.setBackground(circle);
        return dot;
    }
}
