/*
 * Shows the signed-in driver's profile, refreshes it from the server and keeps the stored user up
 * to date. initViews draws the title, portrait, name and a three-row info list from app.userInfo.
 * requestDriverInfo is sent under type 3 on each resume, and onSuccess posts message 1 to the
 * handler when the reply succeeds. onInfoLoaded swaps in the returned user, saves it under the
 * "userInfo" preference and labels the right button for drivers without a member number.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvevio.kqzcdriver.KQDriverApplication;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.adapter.InfoListAdapter;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.b.DriverInfoResponse;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.lyuzhuo.net.http.HttpRequest;
import com.lyuzhuo.prefs.AppInitializer;
import com.lyuzhuo.util.BitmapUtils;
import com.lyuzhuo.util.FileUtils;

public class MyInfoActivity extends SuperActivity{

	private ListView infoListView;
	
	private DriverInfoResponse driverInfo;
	
	private MyInfoHandler handler = new MyInfoHandler(this);
	
	/**
	 * Compared against the clicked view in onClick to open the portrait popup.
	 */
	ImageView headerView;
	
	private void requestDriverInfo()
	{
		httpRequest = new HttpRequest(
				(byte) 3, 
				"http://app.driverservice.example/jeecg/kqDriverInfoController.do?getDriverInfo", 
				RequestParams.driverInfoParams(app.userInfo), 
				this,
				true
			);
	}
	
	private void initTitle()
	{
		initBackButton();
		showTitle("我的资料");
		//会员id不为空，则不显示"成为会员"按钮
		if(app.userInfo.memberNo == null || app.userInfo.memberNo.equals(""))
			initRightButton("成为会员");
	}
	
	private void findHeader()
	{
		headerView = (ImageView)findViewById(R.id.imageViewHeader);
		headerView.setOnClickListener(this);
		TextView nameView = (TextView)findViewById(R.id.textViewName);
		
		// Uses the same fallback to the default header as the group screens, but scales to a sixth
		// of the screen width instead of a ninth.
		Bitmap defaultBitmap = BitmapFactory.decodeResource(resources, R.mipmap.defaultheader);
		String headerPath = FileUtils.getCachePath(app.userInfo.headerUrl); 
		if(headerPath.length() > 0)
		{
			Bitmap headerBitmap = KQDriverApplication.imageLoader.loadBitmap(headerPath, new MyInfoImageCallback(this));
			if(headerBitmap != null)
				headerView.setImageBitmap(BitmapUtils.roundBitmap(BitmapUtils.zoomBitmap(headerBitmap, KQDriverApplication.screenWidth / 6)));
			else
				headerView.setImageBitmap(BitmapUtils.roundBitmap(BitmapUtils.zoomBitmap(defaultBitmap, KQDriverApplication.screenWidth / 6)));
		}
		else
			headerView.setImageBitmap(BitmapUtils.roundBitmap(BitmapUtils.zoomBitmap(defaultBitmap, KQDriverApplication.screenWidth / 6)));
		
		nameView.setText(app.userInfo.driverName);
	}
	
	private void initInfoList()
	{
		infoListView = (ListView)findViewById(R.id.listViewInfo);
		// titles and values are parallel arrays: entry i of each forms one row, so both must keep
		// the same length and order.
		String[] titles = {
						"当前车型:",
						"服务特色:",
						"车内物品:"
		};
		String[] values = {
				app.userInfo.getCarModel(),
				app.userInfo.serviceFeature,
				app.userInfo.carItems
		};
		
		// The list is built once from app.userInfo as it stood at creation; onInfoLoaded does not
		// rebuild it.
		infoListView.setAdapter(new InfoListAdapter(this, titles, values, 1));
	}
	
	final void onInfoLoaded()
	{
		// The returned user takes carModel and phone from the current one, so those two fields
		// keep their local values over whatever the response held.
		driverInfo.userInfo.carModel = app.userInfo.carModel;
		driverInfo.userInfo.phone = app.userInfo.phone;
		//会员id
		app.userInfo.memberNo = driverInfo.userInfo.memberNo;
		
		app.userInfo = driverInfo.userInfo;
		// Saved under the same key that the quit button in MoreListActivity blanks.
		AppInitializer.putString(this, "userInfo", app.userInfo.toSaveString());
		//会员id不为空，则不显示 添加会员 按钮
		if(driverInfo.userInfo.memberNo.equals("")){
			initRightButton("成为会员");
		}else {
			// Drivers with a member number get an empty right-button text.
			initRightButton("");
		}
	}

	@Override
	public void initViews() {
		initTitle();
		findHeader();
		initInfoList();
	}

	@Override
	public void onSuccess(byte requestType, String response) {
		super.onSuccess(requestType, response);
		switch(requestType)
		{
		case 3:
			try {
				driverInfo = ResponseParser.parseDriverInfo(response);
				// Success posts message 1 to the handler; failure only sets the error.
				if(driverInfo.success)
					handler.sendEmptyMessage(1);
				else
					setError(driverInfo.message);
			} catch (Exception e) {
				e.printStackTrace();
				setError("数据解析失败");
			}
			break;
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if(view == headerView)
		{
			showImagePopup(app.userInfo.headerUrl);
		}
		else if(view == buttonTitleRight){
			// The title's right button opens ChooseNumActivity.
			openActivity(ChooseNumActivity.class);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		
		initViews();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Android calls onResume right after onRestart, so a return to this screen also sends the
		// request from onResume. The button below is set from the member number already in
		// app.userInfo, before the new reply arrives.
		requestDriverInfo();
		//根据会员id更新添加会员按钮的显示与否
		if(app.userInfo.memberNo == null || app.userInfo.memberNo.equals("")){
			initRightButton("成为会员");
		}else {
			initRightButton("");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		requestDriverInfo();
	}
}
