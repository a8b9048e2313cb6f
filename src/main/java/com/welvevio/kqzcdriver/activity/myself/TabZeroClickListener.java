package com.welvevio.kqzcdriver.activity.myself;

import android.view.View;

import com.welvevio.kqzcdriver.R;

/**
 * The tab of the orders taken (接单记录): marks the tab, empties the list and loads its first page.
 */
class TabZeroClickListener implements View.OnClickListener {
    private final ReceiveOrderRecordListActivity activity;

    TabZeroClickListener(ReceiveOrderRecordListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.tab0Text.setTextColor(activity.resources.getColor(R.color.color_f85b5b));
        activity.tab1Text.setTextColor(activity.resources.getColor(R.color.color_333333));
        activity.pageIndex = 0;
        activity.loadedPages = 0;
        activity.records.clear();
        activity.adapter.notifyDataSetChanged();
        activity.initScreenMetrics();
    }
}
