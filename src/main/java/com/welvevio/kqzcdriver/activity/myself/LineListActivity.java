/*
 * Shows the driver a paged list of lines and hands the tapped one back to the caller. onCreate
 * builds the pull-to-refresh list and requests page 0. onSuccess parses the reply and posts
 * message 0 to the handler on success, or message 40 on failure. onLinesLoaded merges a page into
 * lines, advances pageIndex and refreshes the adapter. A tap stores the chosen DriverLocation in
 * app.driverLocation and finishes with RESULT_OK, while Back finishes with RESULT_CANCELED.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.a.LineListAdapter;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.b.LineListResult;
import com.welvevio.kqzcdriver.model.DriverLocation;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.lyuzhuo.net.http.HttpRequest;

import java.util.ArrayList;

public class LineListActivity extends SuperActivity implements AdapterView.OnItemClickListener{

	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	
	private LineListAdapter adapter;
	
	private LineListResult lineListResult;
	
	/**
	 * The next page to request. Only onLinesLoaded advances it, after a non-empty page, so an
	 * empty reply leaves it unchanged and the next pull asks for the same page again.
	 */
	private int pageIndex = 0;
	
	/**
	 * Backing list for the adapter; rows accumulate here across pages.
	 */
	private ArrayList<DriverLocation> lines = new ArrayList<DriverLocation>();
	
	private LineListHandler handler = new LineListHandler(this);
	
	final void requestLines()
	{	
		// Requests page pageIndex with a page size of 10 under request type 50, which onSuccess
		// matches. The request object is kept in the inherited httpRequest field.
		httpRequest = new HttpRequest(
					(byte) 50, 
					"http://app.driverservice.example/jeecg/kqSpecialCarInfoController.do?getSpecialCarLineList", 
					RequestParams.lineListParams(app.userInfo.lineQueryId, pageIndex, 10), 
					this,
					false
				);
	}
	
	private void initTitle()
	{
		initBackButton();
		showTitle("专线列表");
	}
	
	private void initListView()
	{
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.pullToRefreshListView);
		// Only a pull up from the bottom triggers a refresh, so the gesture loads the next page
		// rather than reloading the first.
		pullToRefreshListView.setMode(Mode.PULL_FROM_END);
		pullToRefreshListView.setOnRefreshListener(new LineRefreshListener(this));
		
		listView = pullToRefreshListView.getRefreshableView();
		listView.setSelector(android.R.color.transparent);
		listView.setOnItemClickListener(this);
		showEmptyView(listView, "无数据", 3);
		
		refreshAdapter();
	}
	
	private void refreshAdapter()
	{
		// Creates the adapter on the first call over lines; later calls only notify it that lines
		// changed.
		if(adapter == null)
		{
			adapter = new LineListAdapter(this, lines);
			listView.setAdapter(adapter);
		}
		else
			adapter.notifyDataSetChanged();
	}
	
	final void onLinesLoaded()
	{
		if(lineListResult.lines != null && lineListResult.lines.size() > 0)
		{
			// On the first page the list is replaced; later pages append. Example: a first reply
			// of 10 lines clears lines, adds 10 and sets pageIndex to 1; the next pull requests
			// page 1 and appends its rows after them.
			if(pageIndex == 0)
				lines.clear();
			
			lines.addAll(lineListResult.lines);
			pageIndex ++;
			refreshAdapter();
		}
		
		// Runs whether or not rows arrived, so the refresh indicator closes in every case.
		stopRefresh();
	}
	
	final void stopRefresh()
	{
		// onRefreshComplete is called only while a pull is in progress, since the initial request
		// from onCreate starts without a pull.
		if(pullToRefreshListView.isRefreshing())
			pullToRefreshListView.onRefreshComplete();
	}

	@Override
	protected void initViews() {
		initTitle();
		initListView();
	}

	@Override
	public void onSuccess(byte requestType, String response) {
		super.onSuccess(requestType, response);
		switch(requestType)
		{
		case 50:
			try {
				lineListResult = ResponseParser.parseLineList(response);
				if(lineListResult.success)
					handler.sendEmptyMessage(0);
				else
				{
					setError(lineListResult.message);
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
		// Without this, a failed request would leave the pull indicator spinning.
		stopRefresh();
	}

	@Override
	public void onBackPressed() {
		// Lets the caller tell a cancel apart from a selection, which returns RESULT_OK.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line_list);
		
		initViews();
		requestLines();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued messages so none reaches the activity after it is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent == listView)
		{
			// the pull-to-refresh list has a header row, so positions start at 1
			app.driverLocation = lines.get(position - 1);
			setResult(RESULT_OK);
			finish();
		}
	}	
}
