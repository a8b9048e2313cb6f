/*
 * Lets the driver change order-taking options and submit them to the server. initViews sets a
 * title with a 确定 right button, wires three tabs and fills four check boxes from
 * app.userInfo.receiveOrderSettings and app.autoNavi. Pressing 确定 copies three box states into
 * settings and builds request type 66. A successful reply posts message 0 to handler; a refused
 * reply or a parse error only sets an error. applySettings installs settings into app.userInfo,
 * stores the auto-navigation choice as a local preference and closes the screen.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.response.SimpleResult;
import com.welvevio.kqzcdriver.entity.ReceiveOrderSettings;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.lyuzhuo.net.http.HttpRequest;
import com.lyuzhuo.prefs.AppInitializer;

public class ReceiveOrderSettingActivity extends SuperActivity implements RadioGroup.OnCheckedChangeListener {
	
	/**
	 * Filled with the three server flags only when 确定 is pressed; until applySettings runs,
	 * app.userInfo keeps the values that were shown when the screen opened.
	 */
	private ReceiveOrderSettings settings = new ReceiveOrderSettings();
	
	private SimpleResult response;
	
	/**
	 * views
	 */
	private CheckBox distanceCheckBox;
	private CheckBox inServiceNoReceiveCheckBox;
	private CheckBox immediateAutoReceiveCheckBox;
	/**
	 * Its state is not part of the request; applySettings reads it directly into app.autoNavi and
	 * a preference.
	 */
	private CheckBox autoNaviCheckBox;
	
	private LinearLayout defaultNaviLayout;
	
	/**
	 * tab0
	 */
	private LinearLayout tab0Layout;
	ImageView tab0Icon;
	TextView tab0Text;
	
	/**
	 * tab1
	 */
	private LinearLayout tab1Layout2;
	ImageView tab1Icon;
	TextView tab1Text;
	
	/**
	 * tab2
	 */
	private LinearLayout tab2Layout2;
	ImageView tab2Icon;
	TextView tab2Text;
	
	LinearLayout tab0Container;
	/**
	 * tab1Layout and tab2Layout hold the layoutTab1 and layoutTab2 content areas, while
	 * tab1Layout2 and tab2Layout2 hold the clickable linearLayoutTab1 and linearLayoutTab2 tabs.
	 */
	LinearLayout tab1Layout;
	LinearLayout tab2Layout;
	
	/**
	 * Gets message 0 only after the server accepts the settings; its queue is cleared in
	 * onDestroy.
	 */
	private SettingHandler handler = new SettingHandler(this);
	
	/**
	 * 标题栏
	 */
	private void initScreenMetrics() {
		this.initBackButton();
		this.showTitle("接单参数设置");
		// The right title button is the submit control; onClick compares the clicked view with
		// buttonTitleRight.
		this.initRightButton("确定");
	}// end of initScreenMetrics

	/**
	 * 标签栏
	 */
	private void onDownloadFailed() {
		/**
		 * layout
		 */
		this.tab0Container = (LinearLayout) this.findViewById(R.id.layoutTab0);
		this.tab1Layout = (LinearLayout) this.findViewById(R.id.layoutTab1);
		this.tab2Layout = (LinearLayout) this.findViewById(R.id.layoutTab2);
		
		/**
		 * tab0
		 */
		this.tab0Layout = (LinearLayout) this.findViewById(R.id.linearLayoutTab0);
		this.tab0Text = (TextView) this.findViewById(R.id.textViewTab0);
		this.tab0Icon = (ImageView) this.findViewById(R.id.imageViewTab0);
		this.tab0Layout.setOnClickListener(new SettingTabZeroClickListener(this));
		
		/**
		 * tab1
		 */
		this.tab1Layout2 = (LinearLayout) this.findViewById(R.id.linearLayoutTab1);
		this.tab1Text = (TextView) this.findViewById(R.id.textViewTab1);
		this.tab1Icon = (ImageView) this.findViewById(R.id.imageViewTab1);
		this.tab1Layout2.setOnClickListener(new SettingTabOneClickListener(this));
		
		/**
		 * tab2
		 */
		this.tab2Layout2 = (LinearLayout) this.findViewById(R.id.linearLayoutTab2);
		this.tab2Text = (TextView) this.findViewById(R.id.textViewTab2);
		this.tab2Icon = (ImageView) this.findViewById(R.id.imageViewTab2);
		this.tab2Layout2.setOnClickListener(new SettingTabTwoClickListener(this));
	}// end of onDownloadFailed
	
	/**
	 * 接单参数选项
	 */
	private void showErrorOrDefault() {
		this.distanceCheckBox = (CheckBox) this.findViewById(R.id.checkBoxReceiveOrderDistance);
		this.inServiceNoReceiveCheckBox = (CheckBox) this.findViewById(R.id.checkBoxInServiceNoReceiveOrder);
		this.immediateAutoReceiveCheckBox = (CheckBox) this.findViewById(R.id.checkBoxImmediaOrderTypeAutoReceive);
		this.autoNaviCheckBox = (CheckBox) this.findViewById(R.id.checkBoxAutoNavi);
		
		this.defaultNaviLayout = (LinearLayout) this.findViewById(R.id.layoutRemeberDefaultNaviContent);
		// The activity handles this click itself; onClick opens NaviTypeActivity for it.
		this.defaultNaviLayout.setOnClickListener(this);
		
		this.distanceCheckBox.setChecked(this.app.userInfo.receiveOrderSettings.receiveOrderDistance);
		this.inServiceNoReceiveCheckBox.setChecked(this.app.userInfo.receiveOrderSettings.inServiceNoReceiveOrder);
		this.immediateAutoReceiveCheckBox.setChecked(this.app.userInfo.receiveOrderSettings.immediateOrderAutoReceive);
		// Auto-navigation comes from app.autoNavi, not from receiveOrderSettings, matching
		// applySettings, which keeps it apart from the server settings.
		this.autoNaviCheckBox.setChecked(this.app.autoNavi);
	}// end of showErrorOrDefault
	
	/**
	 * 提交接单参数
	 */
	private void hideKeyboard() {
		this.settings.receiveOrderDistance = this.distanceCheckBox.isChecked();
		this.settings.inServiceNoReceiveOrder = this.inServiceNoReceiveCheckBox.isChecked();
		this.settings.immediateOrderAutoReceive = this.immediateAutoReceiveCheckBox.isChecked();
		
		// Tags the request with type 66, the value onSuccess switches on.
		this.httpRequest =
				new HttpRequest(
						(byte) 66,
						"http://app.driver-platform.example/jeecg/kqDriverInfoController.do?settingAcceptOrderParams",
						RequestParams.acceptOrderParams(this.app.userInfo, this.settings),
						this);
	}// end of hideKeyboard
	
	@Override
	public void initViews() {
		this.initScreenMetrics();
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
			case 66:
				this.response =
						ResponseParser.parseSimpleResult(requestResult);
				// A refused reply only shows the server message; no handler message is posted and
				// the screen stays open.
				if (this.response.success) {
					this.handler.sendEmptyMessage(0);
				} else {
					this.setError(this.response.message);
				}
				break;
			}
		} catch (Exception e) {
			// A parse exception shows its text and, like a refused reply, posts no handler
			// message.
			this.setError("数据错误" + e.toString());
		}
	}// end of onSuccess

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
	}// end of onCheckedChanged
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick runs first for every click; this method handles only the right title
		// button and defaultNaviLayout.
		if (v == this.buttonTitleRight) {
			/**
			 * 设置
			 */
			this.hideKeyboard();
		} else if (v == this.defaultNaviLayout) {
			this.openActivity(NaviTypeActivity.class);
		}
	}// end of onClick

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_receive_order_setting);
		
		this.initViews();
	}// end of onCreate

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops any message still queued so that handler does not act after the activity is
		// destroyed.
		this.handler.removeCallbacksAndMessages(null);
	}// end of onDestroy
	
	/**
	 * 应用设置
	 */
	final void applySettings() {
		// The object that was sent to the server becomes app.userInfo's settings as is.
		this.app.userInfo.receiveOrderSettings = this.settings;
		this.app.autoNavi = this.autoNaviCheckBox.isChecked();
		// On is saved as "true" and off as an empty string, under the key autoNavi.
		if (this.app.autoNavi) {
			AppInitializer.savePreference(this, "autoNavi", "true");
		} else {
			AppInitializer.savePreference(this, "autoNavi", "");
		}// end if
		this.showToast("设置成功");
		this.finish();
	}// end of applySettings
}// end of ReceiveOrderSettingActivity
