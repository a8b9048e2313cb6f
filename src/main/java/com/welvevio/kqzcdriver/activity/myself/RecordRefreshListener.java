package com.welvevio.kqzcdriver.activity.myself;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * A pull up at the end of the list asks for the next page of order records.
 */
class RecordRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    private final ReceiveOrderRecordListActivity activity;

    RecordRefreshListener(ReceiveOrderRecordListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.initScreenMetrics();
    }
}
