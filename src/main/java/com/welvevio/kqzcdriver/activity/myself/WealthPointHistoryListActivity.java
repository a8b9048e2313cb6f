/*
 * Shows the driver's wealth-point history in a list that can only be pulled from its end. onCreate
 * builds the views and then builds request type 91 for the page at pageIndex with a count of 10.
 * onSuccess parses the reply into response and posts message 0 to handler, or message 40 after a
 * refused reply or a parse error. onDataLoaded merges each non-empty page into records, advances
 * pageIndex and updates the adapter. stopRefresh closes the pull indicator after data or after an
 * HTTP error.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.adapter.WealthPointHistoryAdapter;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.result.WealthPointHistoryResponse;
import com.welvevio.kqzcdriver.entity.WealthPointRecord;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.lyuzhuo.net.http.HttpRequest;

import java.util.ArrayList;

/**
 * 财富点历史
 */
public class WealthPointHistoryListActivity extends SuperActivity {
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private WealthPointHistoryAdapter adapter;
	
	private WealthPointHistoryResponse response;
	/**
	 * Index of the next page to ask for; it starts at 0 and onDataLoaded adds one per non-empty
	 * page, so each later call to initScreenMetrics asks for the following page.
	 */
	private int pageIndex = 0;
	
	private ArrayList<WealthPointRecord> records = new ArrayList<WealthPointRecord>();
	
	private WealthHistoryHandler handler = new WealthHistoryHandler(this);
	
	/**
	 * 请求创富币历史
	 */
	final void initScreenMetrics() {
		// Tags the request with type 91, the value onSuccess switches on, and passes pageIndex
		// with a count of 10.
		this.httpRequest =
				new HttpRequest(
						(byte) 91,
						"http://app.driver-platform.example/jeecg/kqWealthPointInfoController.do?getHistoryInfo",
						RequestParams.wealthPointHistory(this.app.userInfo, this.pageIndex, 10),
						this, false);
	}// end of initScreenMetrics

	/**
	 * 标题栏
	 */
	private void onDownloadFailed() {
		this.initBackButton();
		this.showTitle("创富币历史");
	}// end of onDownloadFailed
	
	/**
	 * 列表
	 */
	private void showErrorOrDefault() {
		this.refreshListView = (PullToRefreshListView) this.findViewById(R.id.pullToRefreshListView);
		this.refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		this.refreshListView.setOnRefreshListener(new WealthRefreshListener(this));
		this.listView = this.refreshListView.getRefreshableView();
		this.listView.setSelector(android.R.color.transparent);
		
		showEmptyView(this.listView, "无数据", 5);
	}// end of showErrorOrDefault
	
	/**
	 * 更新列表
	 */
	private void hideKeyboard() {
		/**
		 * 更新数据
		 */
		if (this.adapter == null) {
			// The first update creates the adapter over records; later updates only call
			// notifyDataSetChanged.
			this.adapter = new WealthPointHistoryAdapter(this, this.records);
			this.listView.setAdapter(this.adapter);
		} else {
			this.adapter.notifyDataSetChanged();
		}// end if
	}// end of hideKeyboard
	
	/**
	 * 数据加载完成
	 */
	final void onDataLoaded() {
		// A null or empty page changes nothing but the refresh state, so pageIndex does not move
		// past the last page.
		if (this.response.list != null &&
				this.response.list.size() > 0) {
			// Example: page 0 with 10 records replaces any old rows and sets pageIndex to 1; a
			// following page with 3 records is appended, giving 13 rows and pageIndex 2.
			if (this.pageIndex == 0) {
				this.records.clear();
			}// end if
			this.records.addAll(this.response.list);
			this.pageIndex++;
			
			this.hideKeyboard();
		}// end if
		
		this.stopRefresh();
	}// end of onDataLoaded
	
	/**
	 * 结束刷新
	 */
	final void stopRefresh() {
		// onRefreshComplete runs only while a pull is in progress.
		if (this.refreshListView.isRefreshing()) {
			this.refreshListView.onRefreshComplete();
		}// end if
	}// end of stopRefresh
	
	@Override
	public void initViews() {
		this.onDownloadFailed();
		this.showErrorOrDefault();
	}// end of initViews
	
	/*
	 * (non-Javadoc)
	 * @see com.welvevio.kqzcdriver.activity.SuperActivity#onSuccess(byte, java.lang.String)
	 */
	@Override
	public void onSuccess(byte requestType, String requestResult) {
		super.onSuccess(requestType, requestResult);
		
		try {
			switch (requestType) {
			case 91:
				this.response =
						ResponseParser.parseWealthPointHistory(requestResult);
				if (this.response.success) {
					this.handler.sendEmptyMessage(0);
				} else {
					this.setError(this.response.message);
					this.handler.sendEmptyMessage(40);
				}
				break;
			}
		} catch (Exception e) {
			// A parse exception takes the same path as a refused reply: its text is shown and
			// message 40 is posted.
			this.setError("数据错误" + e.toString());
			this.handler.sendEmptyMessage(40);
		}
	}// end of onSuccess
	
	/*
	 * (non-Javadoc)
	 * @see com.welvevio.kqzcdriver.activity.SuperActivity#onHttpError(int)
	 */
	@Override
	public void onHttpError(int disableLockScreen) {
		super.onHttpError(disableLockScreen);
		
		// Ends a running pull so that the list leaves its refreshing state after a network
		// failure.
		this.stopRefresh();
	}// end of onHttpError

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_wealth_point_history_list);
		
		// Views are built first so that refreshListView exists before any reply reaches
		// stopRefresh.
		this.initViews();
		
		/**
		 * 请求数据
		 */
		this.initScreenMetrics();
	}// end of onCreate

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops pending handler messages so that none is handled after the activity is destroyed.
		this.handler.removeCallbacksAndMessages(null);
	}// end of onDestroy
}// end of WealthPointHistoryListActivity
