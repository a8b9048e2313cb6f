package com.welvevio.kqzcdriver.activity.myself;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * A pull up at the end of the list asks for the next page of wealth-point history.
 */
class WealthRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    private final WealthPointHistoryListActivity activity;

    WealthRefreshListener(WealthPointHistoryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.initScreenMetrics();
    }
}
