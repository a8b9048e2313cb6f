package com.welvevio.kqzcdriver.activity.driverhome;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a published timed ride asks to delete it; the confirmation comes back to the
 * history screen's onActivityResult under request code 100. Positions count the list's header row.
 */
class TimerHistoryLongClickListener implements AdapterView.OnItemLongClickListener {
    private final MyPublishedTimerCarHistoryListActivity activity;

    TimerHistoryLongClickListener(MyPublishedTimerCarHistoryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectedPosition = position - 1;
        activity.openConfirmActivity("删除", "取消", "确定删除这条定时用车记录?", 100);
        return true;
    }
}
