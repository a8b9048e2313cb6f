/*
 * Ends the order flow. Its confirm button closes the screen and resets `app.orderState` to a fresh
 * `MeterData` for the next trip. The title bar's right button builds a request with tag 30 for the
 * pending order's passenger. When that reply parses as successful, message 0 is posted to
 * `handler`; otherwise the server or parse error is shown.
 */
package com.welvevio.kqzcdriver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.model.MeterData;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.welvevio.kqzcdriver.response.SimpleResult;
import com.lyuzhuo.net.http.HttpRequest;

public class MainServiceOrderContent4Activity extends SuperActivity {
	private Button confirmButton;
	
	private void initScreenMetrics() {
		initBackButton();
		showTitle("行程账单");
		initRightButton("拉黑乘客");
	}

	private void onDownloadFailed() {
		confirmButton = (Button) findViewById(R.id.buttonOk);
		confirmButton.setOnClickListener(this);
	}

	private void showErrorOrDefault() {
		// Uses `app.pendingOrder.passenger`, so the order must still hold its passenger when the
		// right button is clicked.
		httpRequest = new HttpRequest((byte) 30,
				"https://app.driver-service.example/jeecg/kqDefriendInfoController.do?defriendUserInfo",
				RequestParams.defriendUser(app.userInfo,
						app.pendingOrder.passenger), this);
	}

	private DefriendHandler handler = new DefriendHandler(this);
	private SimpleResult defriendResult;

	@Override
	public void onSuccess(byte response, String jasonResponse) {
		super.onSuccess(response, jasonResponse);
		switch (response) {
		case 30:
			try {
				defriendResult = ResponseParser.parseSimpleResult(jasonResponse);
				if (defriendResult.success) {
					handler.sendEmptyMessage(0);
				} else {
					setError(defriendResult.message);
				}
			} catch (Exception e) {
				String errInfo = "数据错误" + e.toString();
				setError(errInfo);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void initViews() {
		initScreenMetrics();
		onDownloadFailed();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == confirmButton) {
			finish();
			// The reset happens after `finish` is requested but still runs, since `finish` does
			// not end this method.
			app.orderState = new MeterData();
		} else if (v == buttonTitleRight) {
			showErrorOrDefault();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_service_order_content4);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued handler messages so none reach the destroyed screen.
		handler.removeCallbacksAndMessages(null);
	}
}
