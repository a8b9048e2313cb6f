/*
 * Shows the driver's accepted-order history in a list that can only be pulled from its end, and
 * opens an order's detail screen when a row is tapped. onCreate builds the views and then builds
 * request type 62. onSuccess parses the reply into response and posts message 0 to handler, or
 * message 40 after a refused reply or a parse error. onDataLoaded merges response.list into
 * records, which backs the adapter. stopRefresh closes the pull indicator after data arrives or
 * after an HTTP error.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.MainNewOrderContentActivity;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.adapter.ReceiveOrderRecordAdapter;
import com.welvevio.kqzcdriver.result.ReceiveOrderRecordResponse;
import com.welvevio.kqzcdriver.model.Order;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.lyuzhuo.net.http.HttpRequest;

import java.util.ArrayList;

/**
 * 接单记录列表
 */
public class ReceiveOrderRecordListActivity extends SuperActivity
		implements AdapterView.OnItemClickListener {
	/**
	 * tab0
	 */
	private LinearLayout tab0Layout;
	ImageView tab0Icon;
	TextView tab0Text;
	
	/**
	 * tab1
	 */
	private LinearLayout tab1Layout;
	ImageView tab1Icon;
	TextView tab1Text;
	
	private ReceiveOrderRecordResponse response;
	
	private PullToRefreshListView refreshListView;
	ListView listView;
	ReceiveOrderRecordAdapter adapter;
	/**
	 * Sent as a request argument each time initScreenMetrics runs; nothing here changes it, so it
	 * stays 0.
	 */
	int pageIndex = 0;
	ArrayList<Order> records = new ArrayList<Order>();
	/**
	 * Counts the non-empty pages merged by onDataLoaded and is also sent with the request; while
	 * it is 0 the next merge replaces records instead of appending.
	 */
	int loadedPages = 0;
	
	/**
	 * Gets message 0 after a successful parse and 40 after a refused reply or a parse error; its
	 * queue is emptied in onDestroy.
	 */
	private RecordListHandler handler = new RecordListHandler(this);
	
	/**
	 * 请求接单记录
	 */
	final void initScreenMetrics() {
		// Tags the request with type 62, the value onSuccess switches on, and asks for a count of
		// 10 using pageIndex and loadedPages.
		this.httpRequest =
				new HttpRequest(
						(byte) 62,
						"http://app.driver-platform.example/jeecg/kqOrderInfoController.do?getAccpetOrderRecoder",
						RequestParams.acceptOrderRecord(this.app.userInfo, this.pageIndex, this.loadedPages, 10),
						this);
	}// end of initScreenMetrics

	/**
	 * 标题栏
	 */
	private void onDownloadFailed() {
		this.initBackButton();
		this.showTitle("接单记录");
	}// end of onDownloadFailed
	
	/**
	 * 标签栏
	 */
	private void showErrorOrDefault() {
		/**
		 * tab0
		 */
		this.tab0Layout = (LinearLayout) this.findViewById(R.id.linearLayoutTab0);
		this.tab0Text = (TextView) this.findViewById(R.id.textViewTab0);
		this.tab0Icon = (ImageView) this.findViewById(R.id.imageViewTab0);
		this.tab0Layout.setOnClickListener(new TabZeroClickListener(this));
		
		/**
		 * tab1
		 */
		this.tab1Layout = (LinearLayout) this.findViewById(R.id.linearLayoutTab1);
		this.tab1Text = (TextView) this.findViewById(R.id.textViewTab1);
		this.tab1Icon = (ImageView) this.findViewById(R.id.imageViewTab1);
		this.tab1Layout.setOnClickListener(new TabOneClickListener(this));
	}// end of showErrorOrDefault
	
	/**
	 * 列表
	 */
	private void hideKeyboard() {
		this.refreshListView = (PullToRefreshListView) this.findViewById(R.id.pullToRefreshListView);
		this.refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		this.refreshListView.setOnRefreshListener(new RecordRefreshListener(this));
		this.listView = this.refreshListView.getRefreshableView();
		this.listView.setSelector(android.R.color.transparent);
		this.listView.setOnItemClickListener(this);
		showEmptyView(this.listView, "暂无接单记录赶快去接单赚钱吧", 3);
		
		/**
		 * 更新
		 */
		this.updateAdapter();
	}// end of hideKeyboard
	
	private void updateAdapter() {
		// The first call creates the adapter over records and attaches it; later calls do not
		// rebuild it and only signal the change with notifyDataSetChanged.
		if (this.adapter == null) {
			this.adapter = new ReceiveOrderRecordAdapter(this,
					this.records);
			this.listView.setAdapter(this.adapter);
		} else {
			this.adapter.notifyDataSetChanged();
		}
	}// end of updateAdapter
	
	final void onDataLoaded() {
		// A null or empty page leaves records and loadedPages unchanged, so the rows already shown
		// stay and only the refresh ends.
		if (this.response.list != null &&
				this.response.list.size() > 0) {
			// Example: a first reply with 10 orders clears any old rows, adds the 10 and sets
			// loadedPages to 1; a second reply with 4 orders is appended, giving 14 rows and
			// loadedPages 2.
			if (loadedPages == 0) {
				records.clear();
			}
			records.addAll(response.list);
			loadedPages++;
			
			this.updateAdapter();
		}// end if
		
		this.stopRefresh();
	}// end of onDataLoaded
	
	/**
	 * 结束刷新
	 */
	final void stopRefresh() {
		// onRefreshComplete is called only while a pull is in progress, so this does nothing after
		// a load the user did not pull for.
		if (refreshListView.isRefreshing()) {
			refreshListView.onRefreshComplete();
		}// end if
	}// end of stopRefresh
	
	@Override
	public void initViews() {
		this.onDownloadFailed();
		this.showErrorOrDefault();
		this.hideKeyboard();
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
			case 62:
				this.response =
						ResponseParser.parseAcceptOrderRecord(requestResult);
				if (this.response.success) {
					this.handler.sendEmptyMessage(0);
				} else {
					this.setError(this.response.message);
					this.handler.sendEmptyMessage(40);
				}
				
				break;
			}
		} catch (Exception e) {
			// A parse exception shows its text and is handled like a refused reply, with message
			// 40.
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
		
		this.stopRefresh();
	}// end of onHttpError

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_receive_order_record_list);
		
		// Views are built before the request so that refreshListView and listView exist before any
		// reply reaches stopRefresh or updateAdapter.
		this.initViews();
		this.initScreenMetrics();
	}// end of onCreate

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Passing null removes every pending message and callback, so nothing queued by onSuccess
		// is handled after the activity is gone.
		this.handler.removeCallbacksAndMessages(null);
	}// end of onDestroy

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (parent == listView) {
			// The list position is one more than the index in records, so position 1 opens
			// records.get(0); the chosen order is stored in app.currentOrder before the detail
			// screen opens.
			app.currentOrder = records.get(position - 1);
			this.openActivity(MainNewOrderContentActivity.class);
		}
	}// end of onItemClick
}// end of ReceiveOrderRecordListActivity
