/*
 * Shows a paged list of passengers who have collected this driver, loaded ten at a time and
 * extended by pulling up from the bottom. onCreate builds the views and then sends request 42 for
 * the current pageIndex. onSuccess parses the reply and posts message 0 on success and message 40
 * on a server or parse failure. onDataLoaded appends a non-empty page, advances pageIndex and
 * refreshes the adapter. A tap stores the passenger in app.passenger and opens its detail screen.
 */
package com.welvevio.kqzcdriver.activity.driverhome;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.adapter.PassengerListAdapter;
import com.welvevio.kqzcdriver.model.Passenger;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.welvevio.kqzcdriver.response.CollectMeListResult;
import com.lyuzhuo.net.http.HttpRequest;

import java.util.ArrayList;

public class MyPassengerCollectMeListActivity extends SuperActivity implements AdapterView.OnItemClickListener {

    /**
     * The next page to request; it advances only when a page comes back non-empty.
     */
    private int pageIndex = 0;

    private PullToRefreshListView refreshList;
    private ListView listView;
    private PassengerListAdapter adapter;
    private ArrayList<Passenger> passengers = new ArrayList<>();
    private CollectMeListResult response;
    private CollectMeListHandler handler = new CollectMeListHandler(this);

    final void initScreenMetrics() {
        // pageIndex is read when the request is built, with 10 rows per page.
        httpRequest = new HttpRequest((byte) 42, "http://app.driverplatform.example/jeecg/kqCollectInfoController.do?getCollectMeForDriver", RequestParams.collectMeList(app.userInfo, pageIndex, 10), this, false);
    }

    private void onDownloadFailed() {
        initBackButton();
        showTitle("收藏我的乘客");
    }

    private void showErrorOrDefault() {
        refreshList = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // Only pulling up from the bottom of the list triggers the refresh listener.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshList.setOnRefreshListener(new CollectMeRefreshListener(this));
        listView = refreshList.getRefreshableView();
        listView.setSelector(android.R.color.transparent);
        listView.setOnItemClickListener(this);

        showEmptyView(listView, "无数据", 3);
        // The first call creates the adapter over the still-empty passengers list.
        hideKeyboard();
    }

    final void hideKeyboard() {
        // The adapter is created once over the shared passengers list, and later calls only notify
        // it of changes.
        if (adapter == null) {
            adapter = new PassengerListAdapter(this, passengers, listView);
            listView.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();
    }

    final void onDataLoaded() {
        // A null or empty page leaves pageIndex unchanged, so the next pull repeats the same page;
        // the first page loaded into an empty list makes pageIndex 1.
        if ((response.passengers != null) && response.passengers.size() > 0) {
            if (pageIndex == 0) {
                // Only page 0 clears the list, so a later page is appended to the rows already
                // loaded.
                passengers.clear();
            }
            passengers.addAll(response.passengers);
            pageIndex++;
            hideKeyboard();
        }
        // The refresh spinner is stopped whether or not rows were added.
        stopRefresh();
    }

    final void stopRefresh() {
        if (refreshList.isRefreshing()) {
            refreshList.onRefreshComplete();
        }
    }

    @Override
    public void initViews() {
        onDownloadFailed();
        showErrorOrDefault();
    }

    @Override
    public void onSuccess(byte responseId, String data) {
        super.onSuccess(responseId, data);
        switch (responseId) {
            case 42:
                try {
                    response = ResponseParser.parseCollectMeList(data);
                    if (response.success) {
                        handler.sendEmptyMessage(0);
                    } else {
                        setError(response.message);
                        handler.sendEmptyMessage(40);
                    }
                } catch (Exception e) {
                    setError("数据错误" + e.toString());
                    // Unlike the blocked list, a parse exception also posts message 40 rather than
                    // stopping the spinner directly.
                    handler.sendEmptyMessage(40);
                }
                break;
        }
    }

    @Override
    public void onHttpError(int errorCode) {
        super.onHttpError(errorCode);
        // A network error ends the pull animation so the list can be pulled again.
        stopRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_passenger_collect_me_list);
        initViews();
        initScreenMetrics();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == listView) {
            // position includes the pull-to-refresh header row
            app.passenger = passengers.get(position - 1);
            openActivity(PassengerContentActivity.class);
        }
    }
}
