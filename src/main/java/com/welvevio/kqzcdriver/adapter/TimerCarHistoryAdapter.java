/*
 * Lists the driver's published timed rides as two-line rows built in code and recycled: the time
 * and price on top, and the route below in larger text. The ride list belongs to the caller and is
 * read on every bind, so edits show after notifyDataSetChanged.
 */
package com.welvevio.kqzcdriver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvevio.kqzcdriver.model.Settings;

import java.util.ArrayList;

/**
 * Rows of the driver's published timed rides: day and time with the price, then from and to.
 */
public class TimerCarHistoryAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Settings> rides;

    public TimerCarHistoryAdapter(Context context, ArrayList<Settings> rides) {
        this.context = context;
        this.rides = rides;
    }

    @Override
    public int getCount() {
        return rides.size();
    }

    @Override
    public Object getItem(int position) {
        return rides.get(position);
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
            row.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            // Child 0, added first, holds the time and price; child 1 holds the route. The bind
            // below relies on this order.
            row.addView(new TextView(context));
            TextView route = new TextView(context);
            route.setTextSize(16);
            row.addView(route);
        }
        // Every field goes through string concatenation, so a null date or place prints as the
        // word null rather than failing. The top line puts two spaces before the price.
        Settings ride = rides.get(position);
        ((TextView) row.getChildAt(0)).setText(ride.date + " " + ride.time + "  " + ride.price + "元");
        ((TextView) row.getChildAt(1)).setText(ride.from + " → " + ride.end);
        return row;
    }
}
