/*
 * Lists the driver's published timed-car records page by page, ten per request, and loads more
 * when the user pulls from the end. initScreenMetrics requests page pageIndex under code 52;
 * onSuccess parses the reply into listResult and posts message 0 to handler, and onListLoaded
 * appends the cars to timerCarList and advances pageIndex. A delete is sent by hideKeyboard when
 * request 100 returns RESULT_OK, using code 54 for the record at selectedPosition, and
 * onDeleteSuccess then removes that row. Each failure path of the list request calls
 * stopRefreshing so the pull indicator stops.
 */
package com.welvevio.kqzcdriver.activity.driverhome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.adapter.TimerCarHistoryAdapter;
import com.welvevio.kqzcdriver.model.Settings;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.welvevio.kqzcdriver.response.SimpleResult;
import com.welvevio.kqzcdriver.result.TimerCarListResult;
import com.lyuzhuo.net.http.HttpRequest;

import java.util.ArrayList;

public class MyPublishedTimerCarHistoryListActivity extends SuperActivity
		implements OnItemClickListener {
	private TimerCarListResult listResult;
	private SimpleResult deleteResult;

	/**
	 * Zero-based number of the next page to request. It advances only when a page brings at least
	 * one car, so an empty page is requested again on the next pull.
	 */
	private int pageIndex = 0;
	private PullToRefreshListView refreshList;
	private ListView listView;

	private ArrayList<Settings> timerCarList = new ArrayList<Settings>();
	private TimerCarHistoryAdapter adapter;
	private TimerHistoryHandler handler = new TimerHistoryHandler(this);

	/**
	 * Index into timerCarList of the record to delete. Both hideKeyboard and onDeleteSuccess read
	 * it, so it must still point at the same row between the request and its reply.
	 */
	int selectedPosition;
/*请求历史列表*/
	final void initScreenMetrics() {
		// The page size is fixed at 10; with pageIndex 2 this asks for the third block of ten
		// records.
		httpRequest = new HttpRequest((byte) 52,
				"http://app.carservice.example/jeecg/kqCarInfoController.do?getMyLaunchTimeCarInfo", RequestParams.pageParams(
						app.settings, pageIndex, 10), this, false);
	
		
	}
/*显示主页*/
	private void onDownloadFailed() {
		initBackButton();
		showTitle("定时用车历史");
	
	
	
	}
/*上拉刷新*/
	private void showErrorOrDefault() {
		refreshList = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		// PULL_FROM_END means only a pull at the bottom triggers the listener, which suits this
		// append-only paging.
		refreshList.setMode(Mode.PULL_FROM_END);
		refreshList.setOnRefreshListener(new TimerHistoryRefreshListener(this));

		listView = refreshList.getRefreshableView();
		listView.setSelector(android.R.color.transparent);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(new TimerHistoryLongClickListener(
				this));
		showEmptyView(listView, "无数据", 6);
	
	
	
	}

/*删除记录*/
	private void hideKeyboard() {
		// timerCarList.get throws IndexOutOfBoundsException if selectedPosition is not a current
		// row.
		httpRequest = new HttpRequest((byte) 54, "http://app.carservice.example/jeecg/kqCarInfoController.do?delMyLaunchTimeCarInfo",
				RequestParams.deleteTimerCarParams(app.settings, timerCarList.get(selectedPosition).carId),
				this, false);
	
		
	}
/*刷新*/
	private void refreshAdapter() {
		// The adapter is created on the first non-empty page. Later pages only notify it, because
		// it holds the same timerCarList object that onListLoaded fills.
		if (adapter == null) {
			adapter = new TimerCarHistoryAdapter(this, timerCarList);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	
		
	}
/*成功提示*/
	final void onDeleteSuccess() {
		showToast("删除成功");
		// Removing by index relies on the list not having changed since the delete request was
		// sent.
		timerCarList.remove(selectedPosition);
		adapter.notifyDataSetChanged();
	
		
	}

	final void onListLoaded() {
		// A null or empty page leaves both the list and pageIndex unchanged but still ends the
		// refresh below.
		if (listResult.cars != null && listResult.cars.size() > 0) {
			if (pageIndex == 0) {
				// Clearing on page 0 makes a load from the start replace the rows instead of
				// duplicating them.
				timerCarList.clear();
			}
			timerCarList.addAll(listResult.cars);
			pageIndex++;

			refreshAdapter();
		}
		stopRefreshing();
	
		
	}

	final void stopRefreshing() {
		// The check avoids completing a refresh that the user never started, such as the first
		// load from onCreate.
		if (refreshList.isRefreshing()) {
			refreshList.onRefreshComplete();
		}
	
		
	}
/*初始化页面*/
	@Override
	public void initViews() {
		onDownloadFailed();
		showErrorOrDefault();
	
		
	}
/*数据处理*/
	@Override
	public void onSuccess(byte code, String response) {
		super.onSuccess(code, response);
		switch (code) {
		case 52:
			try {
				listResult = ResponseParser.parseTimerCarList(response);
				if (listResult.success) {
					handler.sendEmptyMessage(0);
				} else {
					setError(listResult.message);
					stopRefreshing();
				}
			} catch (Exception e) {
				setError("数据错误" + e.toString());
				stopRefreshing();
			}
			break;
		case 54:
			try {
				deleteResult = ResponseParser
						.parseSimpleResult(response);
				if (deleteResult.success) {
					handler.sendEmptyMessage(1);
				} else {
					setError(deleteResult.message);
					handler.sendEmptyMessage(40);
				}
			} catch (Exception e) {
				setError("数据错误" + e.toString());
			}
			break;
		}
	
		
	}

	@Override
	public void onHttpError(int code) {
		super.onHttpError(code);
		// HTTP errors also end the pull, so the indicator does not keep spinning.
		stopRefreshing();
	
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 100 with RESULT_OK is the only path in this class that sends a delete.
			case 100:
				hideKeyboard();
				break;
			}
		}
	
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_published_timer_car_history_list);
		initViews();
		// initViews must run first so that refreshList exists before a reply arrives and
		// stopRefreshing uses it.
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
			// Positions count one row before the first record, so position 1 maps to timerCarList
			// index 0. The chosen record is stored in app.settings before the content screen is
			// opened.
			app.settings = timerCarList.get(position - 1);
			openActivity(TimerCarContentActivity.class);
		}
	
		
	}

}
