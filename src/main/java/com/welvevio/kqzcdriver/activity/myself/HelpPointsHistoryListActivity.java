/*
 * Shows the user's "出现币历史" list, loading ten entries per page and fetching the next page when the
 * user pulls from the list's end. onCreate binds the views and requests page 0 as type 94 with
 * app.userInfo; HelpPointsRefreshListener handles later pulls. onSuccess parses the reply and
 * posts message 0 to HelpPointsHandler, or 40 after reporting an error. onDataLoaded appends a
 * non-empty page, advances pageIndex and refreshes the adapter. stopRefresh closes the pull
 * indicator and also runs on network errors.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.adapter.HelpPointsAdapter;
import com.welvevio.kqzcdriver.bean.HelpPointItem;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.welvevio.kqzcdriver.response.HelpPointsResult;
import com.lyuzhuo.net.http.HttpRequest;

import java.util.ArrayList;

/**
 * 出现币历史界面
 */
public class HelpPointsHistoryListActivity extends SuperActivity {
    private HelpPointsHandler handler = new HelpPointsHandler(this);
    private ArrayList<HelpPointItem> helpPoints = new ArrayList<HelpPointItem>();
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private HelpPointsAdapter adapter;
    /**
     * The next page to request, starting at 0. It advances only when a page returns items, so
     * after an empty page the same index is requested again.
     */
    private int pageIndex = 0;
    private HelpPointsResult helpPointsResult;

    /**
     * 以当前页码和页大小做参数，分页查询出现币历史
     */
    final void initScreenMetrics() {
        //分页获取出现币历史
        httpRequest = new HttpRequest((byte) 94, "http://app.driver-service.example/jeecg/kqHelpPointInfoController.do?getHistoryInfo",
                RequestParams.helpPointsParams(app.userInfo, pageIndex, 10), this, false);
    }

    private void onDownloadFailed() {
        initBackButton();
        showTitle("出现币历史");
    }

    private void showErrorOrDefault() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView.setOnRefreshListener(new HelpPointsRefreshListener(this));
        listView = pullToRefreshListView.getRefreshableView();
        listView.setSelector(android.R.color.transparent);
        // No adapter is attached here; the list gets one only when the first non-empty page
        // arrives.
        showEmptyView(listView, "无数据", 5);
    }

    /**
     * 创建或刷新列表适配器
     */
    private void hideKeyboard() {
        // The adapter is first created when the first non-empty page arrives; after that,
        // helpPoints stays the same list instance and only notifications are needed.
        if (adapter == null) {
            adapter = new HelpPointsAdapter(this, helpPoints);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged(); //通知数据改变，刷新列表
        }
    }

    final void onDataLoaded() {
        // An empty or missing page leaves the list and pageIndex unchanged. For example, after two
        // full pages an empty third page keeps pageIndex at 2.
        if ((helpPointsResult.items != null) && (helpPointsResult.items.size() > 0)) {
            // Page 0 replaces the rows instead of appending them, so loading from the first page
            // again does not duplicate entries.
            if (pageIndex == 0) {
                helpPoints.clear();
            }

            helpPoints.addAll(helpPointsResult.items);
            ++pageIndex;
            hideKeyboard();
        }

        stopRefresh();
    }

    /**
     * 停止刷新
     */
    final void stopRefresh() {
        // Completes the refresh only when one is in progress, since the first load is not started
        // by a pull.
        if (pullToRefreshListView.isRefreshing()) {
            pullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void initViews() {
        onDownloadFailed();
        showErrorOrDefault();
    }

    @Override
    public void onSuccess(byte requestType, String httpResult) {
        super.onSuccess(requestType, httpResult);

        switch (requestType) {
            case 94:
                try {
                    helpPointsResult = ResponseParser.parseHelpPoints(httpResult);
                    if (helpPointsResult.success) {
                        handler.sendEmptyMessage(0);
                    } else {
                        setError(helpPointsResult.message);
                        // Message 40 is posted both for a failure reported by the server and for a
                        // parse exception.
                        handler.sendEmptyMessage(40);
                    }
                } catch (Exception e) {
                    setError("数据错误" + e.toString());
                    handler.sendEmptyMessage(40);
                }
                break;
        }
    }

    @Override
    public void onHttpError(int requestType) {
        super.onHttpError(requestType);
        stopRefresh(); //请求结束后，停止刷新
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_points_history_list);

        initViews();
        initScreenMetrics();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops pending handler messages so none reach the views after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
