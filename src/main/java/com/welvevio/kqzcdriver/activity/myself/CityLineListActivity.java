/*
 * Shows a paged list of intercity lines and hands the tapped line back to the calling screen.
 * onCreate binds the views and requests page 0 as type 70, with ten rows per page and
 * app.userInfo.cityLineParam. Later pages are fetched by pulling from the list's end through
 * CityLineRefreshListener. onSuccess parses the reply and posts message 0 on success or 40 on
 * failure. onDataLoaded appends a non-empty page, advances pageIndex and refreshes the adapter;
 * stopRefresh is called from onDataLoaded and onHttpError. A tap stores the line in app.profile
 * and finishes with RESULT_OK, while back finishes with RESULT_CANCELED.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.adapter.CityLineAdapter;
import com.welvevio.kqzcdriver.model.CityLineItem;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.welvevio.kqzcdriver.response.CityLineListResult;
import com.lyuzhuo.net.http.HttpRequest;

import java.util.ArrayList;

/**
 * 城际专车线路列表
 */
public class CityLineListActivity extends SuperActivity implements
        AdapterView.OnItemClickListener {
    private CityLineHandler handler = new CityLineHandler(this);
    private ArrayList<CityLineItem> cityLines = new ArrayList<CityLineItem>();
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private CityLineAdapter adapter;
    /**
     * The next page to request, starting at 0. It advances only when a page returns items, so
     * after an empty page the same index is requested on the next pull.
     */
    private int pageIndex = 0;
    private CityLineListResult cityLineListResult;

    /**
     * 分页请求城际专车线路
     */
    final void initScreenMetrics() {
        // pageIndex and the page size of 10 are read at call time, so onDataLoaded must advance
        // pageIndex before the next pull.
        httpRequest = new HttpRequest((byte) 70,
                "http://app.driver-service.example/jeecg/kqIntercitCarInfoController.do?getIntercitCarInfo", RequestParams
                .cityLineParams(app.userInfo.cityLineParam, pageIndex,
                        10), this,
                false);
    }

    private void onDownloadFailed() {
        initBackButton();
        showTitle("城际专车");
    }

    private void showErrorOrDefault() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView
                .setOnRefreshListener(new CityLineRefreshListener(this));
        listView = pullToRefreshListView.getRefreshableView();
        listView.setSelector(android.R.color.transparent);
        listView.setOnItemClickListener(this);
        showEmptyView(
                listView,
                "无数据",
                3);
        // Attaches the adapter to the still-empty cityLines list, so later pages only need
        // notifyDataSetChanged.
        hideKeyboard();
    }

    /**
     * 创建或刷新列表适配器
     */
    private void hideKeyboard() {
        // The adapter is created once; cityLines stays the same list instance, so later calls only
        // notify the adapter.
        if (adapter == null) {
            adapter = new CityLineAdapter(this, cityLines);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    final void onDataLoaded() {
        // An empty or missing page leaves the list and pageIndex unchanged. For example, after
        // three full pages a fourth, empty page keeps pageIndex at 3.
        if ((cityLineListResult.items != null)
                && (cityLineListResult.items.size() > 0)) {
            // Page 0 replaces the rows instead of appending them, so loading from the first page
            // again does not duplicate rows.
            if (pageIndex == 0) {
                cityLines.clear();
            }

            cityLines.addAll(cityLineListResult.items);
            ++pageIndex;

            hideKeyboard();
        }

        stopRefresh();
    }

    final void stopRefresh() {
        // Completes the refresh only when one is in progress, since the first load is not started
        // by a pull.
        if (pullToRefreshListView.isRefreshing()) {
            pullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    protected void initViews() {
        onDownloadFailed();
        showErrorOrDefault();
    }

    @Override
    public void onSuccess(byte requestType, String httpResult) {
        super.onSuccess(requestType, httpResult);

        switch (requestType) {
            case 70:
                try {
                    cityLineListResult = ResponseParser
                            .parseCityLineList(httpResult);
                    if (cityLineListResult.success) {
                        handler.sendEmptyMessage(
                                0);
                    } else {
                        setError(cityLineListResult.message);
                        handler.sendEmptyMessage(
                                40);
                    }
                } catch (Exception e) {
                    setError("数据错误" + e.toString());
                    // Message 40 is posted both for a failure reported by the server and for a
                    // parse exception.
                    handler.sendEmptyMessage(40);
                }
                break;
        }
    }

    @Override
    public void onHttpError(int requestType) {
        super.onHttpError(requestType);

        // Network errors also end the pull indicator, so the list does not stay in its refreshing
        // state.
        stopRefresh();
    }

    @Override
    public void onBackPressed() {
        this.setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_line_list);

        initViews();
        initScreenMetrics();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (parent == listView) {
            // position is one higher than the cityLines index: position 1 selects
            // cityLines.get(0). app.profile carries the choice back to the caller along with
            // RESULT_OK.
            app.profile = cityLines.get(position - 1);
            this.setResult(RESULT_OK);
            finish();
        }
    }
}
