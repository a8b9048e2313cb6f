/*
 * Lets the driver choose which kind of order to take, normal, special line or intercity line, and
 * submits that choice. Tapping the special or city label checks its radio button and opens a line
 * list for a result. onActivityResult reads the chosen line from app.driverLocation or app.profile
 * and shows its name on the label. Pressing OK maps the checked radio to type 0, 1 or 2, takes the
 * chosen line's id as params and builds request type 64. A successful reply posts message 0 to
 * handler.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.response.SimpleResult;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.lyuzhuo.net.http.HttpRequest;

/**
 * 接单类型设置
 */
public class ReceiveOrderTypeSettingActivity extends SuperActivity {
	/**
	 * views
	 */
	RadioButton normalTypeRadio;
	RadioButton specialLineRadio;
	private TextView specialLineText;
	RadioButton cityLineRadio;
	private TextView cityLineText;
	private Button okButton;
	
	private SimpleResult response;
	
	/**
	 * Gets message 0 after the server accepts the type; its queue is cleared in onDestroy.
	 */
	private TypeSettingHandler handler = new TypeSettingHandler(this);
	
	/**
	 * 标题栏
	 */
	private void initScreenMetrics() {
		this.initBackButton();
		this.showTitle("接单类型设置");
	}// end of initScreenMetrics

	/**
	 * 接单类型选项
	 */
	private void onDownloadFailed() {
		this.normalTypeRadio= (RadioButton) this.findViewById(R.id.radioButtonType0);
		this.normalTypeRadio.setOnCheckedChangeListener(new NormalTypeCheckListener(this));
		this.specialLineRadio = (RadioButton) this.findViewById(R.id.radioButtonType1);
		this.specialLineRadio.setOnCheckedChangeListener(new SpecialLineCheckListener(this));
		this.cityLineRadio = (RadioButton) this.findViewById(R.id.radioButtonType2);
		this.cityLineRadio.setOnCheckedChangeListener(new CityLineCheckListener(this));
		
		this.specialLineText = (TextView) this.findViewById(R.id.textViewType1);
		// Both labels are clickable; onClick opens the matching line list for each.
		this.specialLineText.setOnClickListener(this);
		this.cityLineText = (TextView) this.findViewById(R.id.textViewType2);
		this.cityLineText.setOnClickListener(this);
	}// end of onDownloadFailed
	
	/**
	 * 确定按钮
	 */
	private void showErrorOrDefault() {
		this.okButton = (Button) this.findViewById(R.id.buttonOk);
		this.okButton.setOnClickListener(this);
	}// end of showErrorOrDefault
	
	/**
	 * 提交接单类型
	 */
	private void hideKeyboard() {
		// With only the normal radio checked, both blocks below are skipped and the request is
		// built with type 0 and empty params.
		int type = 0;
		String params = "";
		if (this.specialLineRadio.isChecked()) {
			type = 1;
			/**
			 * 是否选择专线
			 */
			if (app.driverLocation == null) {
				this.showToast("请选择专线线路");
				return;
			}// end if
			params = app.driverLocation.id;
		}// end if
		
		// This check runs after the special-line one, so if both radios were checked, type 2 and
		// the app.profile id would win.
		if (this.cityLineRadio.isChecked()) {
			type = 2;
			/**
			 * 是否选择城际专线
			 */
			if (app.profile == null) {
				this.showToast("请选择城际专线线路");
				return;
			}// end if
			params = app.profile.id;
		}// end if
		
		this.httpRequest =
				new HttpRequest(
						(byte) 64,
						"http://app.driver-platform.example/jeecg/kqDriverInfoController.do?settingAcceptOrderType",
						RequestParams.acceptOrderType(this.app.userInfo, type, params),
						this);
	}// end of hideKeyboard
	
	/**
	 * 设置成功
	 */
	final void onSettingSaved() {
		// Shows the success toast and closes the screen.
		this.showToast("设置成功");
		this.finish();
	}// end of onSettingSaved
	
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
			case 64:
				this.response =
						ResponseParser.parseSimpleResult(requestResult);
				if (this.response.success) {
					this.handler.sendEmptyMessage(0);
				} else {
					// A refused reply or a parse error only shows an error; the screen stays open
					// with the current choice.
					this.setError(this.response.message);
				}
				
				break;
			}
		} catch (Exception e) {
			this.setError("数据错误" + e.toString());
		}
	}// end of onSuccess
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a RESULT_OK return updates a label; if the list is cancelled, the label keeps its
		// old text while the radio stays checked.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			/**
			 * 选择专线线路
			 */
			case 1001:
				// Request code 1001 is the one onClick uses for LineListActivity; the name shown
				// here is read from app.driverLocation.
				this.specialLineText.setText(this.app.driverLocation.name);
				
				break;
			/**
			 * 选择城际专线线路
			 */
			case 1002:
				this.cityLineText.setText(this.app.profile.name);
				
				break;
			}
		}// end if
	}// end of onActivityResult

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if (v == this.specialLineText) {
			/**
			 * 选择专线
			 */
			this.normalTypeRadio.setChecked(false);
			this.specialLineRadio.setChecked(true);
			this.cityLineRadio.setChecked(false);
			this.startActivityForResult(new Intent(this, LineListActivity.class),
					1001);
		} else if (v == this.cityLineText) {
			/**
			 * 选择城际专线
			 */
			this.normalTypeRadio.setChecked(false);
			this.specialLineRadio.setChecked(false);
			this.cityLineRadio.setChecked(true);
			this.startActivityForResult(new Intent(this, CityLineListActivity.class),
					1002);
		} else if (v == this.okButton) {
			/**
			 * 设置
			 */
			this.hideKeyboard();
		}
	}// end of onClick

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_receive_order_type_setting);
		
		this.initViews();
		// Cleared after initViews so that a line picked on an earlier visit is not reused;
		// hideKeyboard then requires a fresh pick.
		this.app.driverLocation = null;
		this.app.profile = null;
	}// end of onCreate

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		this.handler.removeCallbacksAndMessages(null);
	}// end of onDestroy
}// end of ReceiveOrderTypeSettingActivity
