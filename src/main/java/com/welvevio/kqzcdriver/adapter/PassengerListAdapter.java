/*
 * Shows a list of passengers as stacked two-line rows built in code: the name above in larger
 * text, the phone below. The ListView creates each row once and recycles it, and every bind only
 * replaces the two texts. The passenger list is held by reference, so the owner's edits appear
 * after notifyDataSetChanged.
 */
package com.welvevio.kqzcdriver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvevio.kqzcdriver.model.Passenger;

import java.util.ArrayList;

/**
 * Rows of the driver's passengers: the name, and the phone under it.
 */
public class PassengerListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Passenger> passengers;

    public PassengerListAdapter(Context context, ArrayList<Passenger> passengers, ListView listView) {
        this.context = context;
        this.passengers = passengers;
    }

    @Override
    public int getCount() {
        return passengers.size();
    }

    @Override
    public Object getItem(int position) {
        return passengers.get(position);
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
            TextView name = new TextView(context);
            // 16 is in scaled pixels, the default unit of setTextSize, so the name follows the
            // user's font size; the phone line keeps the default size.
            name.setTextSize(16);
            row.addView(name);
            row.addView(new TextView(context));
        }
        // Child 0 is the name and child 1 the phone, in the order they were added when the row was
        // built.
        Passenger passenger = passengers.get(position);
        ((TextView) row.getChildAt(0)).setText(passenger.name);
        ((TextView) row.getChildAt(1)).setText(passenger.phone);
        return row;
    }
}
