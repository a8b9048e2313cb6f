/*
 * Builds the "more" settings screen. One click handler routes taps on its rows to GPS info, terms,
 * feedback, a phone appeal, data reset, a version check and about, and the quit button signs the
 * user out. A version tap requests app info under type 110; onSuccess keeps the parsed
 * AppInfoResult and posts message 0 to the handler. onActivityResult completes flows started
 * elsewhere: request 1000, the reset confirmation, runs logout, and request 1001 opens the file
 * cached for appInfo.downloadUrl.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvevio.kqzcdriver.KQDriverApplication;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.LoginActivity;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.b.AppInfoResult;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.lyuzhuo.net.http.HttpRequest;
import com.lyuzhuo.prefs.AppInitializer;
import com.lyuzhuo.util.BitmapUtils;
import com.lyuzhuo.util.FileUtils;

public class MoreListActivity extends SuperActivity {

	
	private TextView onlineStatusText;
	private LinearLayout gpsInfoLayout;
	private LinearLayout useRuleLayout;
	private LinearLayout feedbackLayout;
	private LinearLayout appealLayout;
	private LinearLayout softVerLayout;
	private LinearLayout resetLayout;
	private LinearLayout aboutLayout;
	private TextView softVerText;
	
	private Button quitButton;
	
	private AppInfoResult appInfo;
	
	private MoreListHandler handler = new MoreListHandler(this);
	
	private void initTitle()
	{
		initBackButton();
		showTitle("更多");
	}
	
	private void findViews()
	{
		// Every row and the quit button register this activity as their listener, so all taps
		// arrive in onClick.
		onlineStatusText = (TextView)findViewById(R.id.textViewOnlineStatus);
		gpsInfoLayout = (LinearLayout)findViewById(R.id.layoutGPSInfo);
		gpsInfoLayout.setOnClickListener(this);
		
		useRuleLayout = (LinearLayout)findViewById(R.id.layoutUseRule);
		useRuleLayout.setOnClickListener(this);
		
		feedbackLayout = (LinearLayout)findViewById(R.id.layoutFeedback);
		feedbackLayout.setOnClickListener(this);
		
		appealLayout = (LinearLayout)findViewById(R.id.layoutAppeal);
		appealLayout.setOnClickListener(this);
		
		resetLayout = (LinearLayout)findViewById(R.id.layoutReset);
		resetLayout.setOnClickListener(this);
		
		softVerLayout = (LinearLayout)findViewById(R.id.layoutSoftVer);
		softVerLayout.setOnClickListener(this);
		
		aboutLayout = (LinearLayout)findViewById(R.id.layoutAbout);
		aboutLayout.setOnClickListener(this);
		
		softVerText = (TextView)findViewById(R.id.textViewSoftVer);
		
		quitButton = (Button)findViewById(R.id.buttonQuit);
		quitButton.setOnClickListener(this);
		
		// The status reads online only when onlineStatus is 1; any other value shows offline.
		if(app.userInfo.onlineStatus == 1)
			onlineStatusText.setText("在线");
		else
			onlineStatusText.setText("离线");
		
		softVerText.setText("当前版本:V" + KQDriverApplication.deviceId);
		
	}
	
	private void requestAppInfo()
	{
		httpRequest = new HttpRequest((byte) 110, "http://app.driverservice.example/jeecg/kqAppInfoController.do?getAppInfo", RequestParams.appInfoParams(), this);
	}
	
	/**
	 * Full reset: clears the bitmap cache and all stored app data through AppInitializer, drops
	 * the in-memory user and opens login. It runs only after the reset confirmation returns
	 * RESULT_OK.
	 */
	private void logout()
	{
		BitmapUtils.clearBitmapCache();
		AppInitializer.clearAppData(this);
		app.userInfo = null;
		showToast("操作成功");
		openActivity(LoginActivity.class);
	}
	
	@Override
	public void initViews() {
		initTitle();
		findViews();
	}

	@Override
	public void onSuccess(byte requestType, String response) {
		super.onSuccess(requestType, response);
		switch(requestType)
		{
		case 110:
			try {
				appInfo = ResponseParser.parseAppInfo(response);
				if(appInfo.success)
					handler.sendEmptyMessage(0);
				else
					setError(appInfo.message);
			} catch (Exception e) {
				e.printStackTrace();
				setError("数据解析失败");
			}
			
			break;
		}	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not RESULT_OK are ignored for both request codes.
		if(resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
			case 1000:
				logout();
				break;
			case 1001:
				// Relies on appInfo having been filled by an earlier version check.
				openFile(FileUtils.getCachePath(appInfo.downloadUrl));
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if(view == gpsInfoLayout)
		{
			openActivity(GPSInfoActivity.class);
		}
		else if(view == useRuleLayout)
		{
			// The terms text is read from a raw resource and shown in the web content screen.
			openWebContent("使用条款", FileUtils.readRawFile(this, R.raw.deviceuseprotocol), "");
		}
		else if(view == feedbackLayout)
		{
			openActivity(FeedbackActivity.class);
		}
		else if(view == appealLayout)
		{
			FileUtils.callPhone(this, "0000-00000000");
		}
		else if(view == resetLayout)
		{
			// Asks for confirmation first; the answer returns to onActivityResult under request
			// code 1000.
			openConfirmActivity(
						resources.getString(R.string.OK), 
						resources.getString(R.string.cancel), 
						resources.getString(R.string.resetInfo), 
						1000
					);
		}
		else if(view == quitButton)
		{
			// Unlike logout, quitting only blanks the saved "userInfo" preference and the
			// in-memory user; the bitmap cache and other stored data remain.
			app.userInfo = null;
			AppInitializer.putString(this, "userInfo", "");
			openActivity(LoginActivity.class);
		}
		else if(view == softVerLayout)
		{
			// Each tap on the version row sends a new request to the server.
			requestAppInfo();
		}
		else if(view == aboutLayout)
		{
			openActivity(AboutActivity.class);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_list);
		
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued messages so none reaches the activity after it is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
}
