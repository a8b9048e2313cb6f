package com.welvevio.kqzcdriver.activity.driverhome;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * A pull up at the end of the list asks for the next page of passengers who collect the driver.
 */
class CollectMeRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    private final MyPassengerCollectMeListActivity activity;

    CollectMeRefreshListener(MyPassengerCollectMeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.initScreenMetrics();
    }
}
