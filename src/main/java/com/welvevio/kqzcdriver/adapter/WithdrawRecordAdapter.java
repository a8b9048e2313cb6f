/*
 * Lists the driver's withdrawals as two-column rows built in code and recycled: on the left the
 * amount between two fixed labels with the time below, and on the right the status text as the
 * server gave it. The record list is shared with its owner, so new pages show after
 * notifyDataSetChanged.
 */
package com.welvevio.kqzcdriver.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvevio.kqzcdriver.entity.WithdrawRecord;

import java.util.ArrayList;

/**
 * Rows of the withdraw history: the points and when on the left, where the withdrawal stands on the right.
 */
public class WithdrawRecordAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<WithdrawRecord> items;

    public WithdrawRecordAdapter(Context context, ArrayList<WithdrawRecord> items) {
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
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            TextView right = new TextView(context);
            right.setGravity(Gravity.END);
            // Width 0 with weights 2 and 1 gives the amount and time two thirds of the row and the
            // right-aligned status one third.
            row.addView(new TextView(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
            row.addView(right, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Child 0 is the amount and time, and child 1 the status. The amount is printed by string
        // conversion, so it shows in whatever form its type gives.
        WithdrawRecord item = items.get(position);
        ((TextView) row.getChildAt(0)).setText("提现" + item.amount + "创富币\n" + item.time);
        ((TextView) row.getChildAt(1)).setText(item.status);
        return row;
    }
}
