/*
 * Shows the trip bill and submits it. `onCreate` seeds `totalFee` with the meter fee, then fills
 * the price, minutes, mileage and fee breakdown. Types 0 and 1 list start, overtime and
 * overdistance fees; other types list only the order price. Each `onResume` recomputes the
 * extra-fee sum from `feeItems` and the total, so changes made on the added-price screen show on
 * return. The confirm button submits the order under tag 26; `onSubmitSuccess` then records status
 * 6 and opens the final screen.
 */
package com.welvevio.kqzcdriver.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.adapter.InfoListAdapter;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.welvevio.kqzcdriver.response.SimpleResult;
import com.lyuzhuo.net.http.HttpRequest;
import com.lyuzhuo.util.CommonUtil;

public class MainServiceOrderContent3Activity extends SuperActivity {
	private TextView priceText;
	private TextView minutesText;
	private TextView milesText;
	private ListView feeList;
	private LinearLayout addedPriceLayout;
	private TextView totalAttachText;

	private String[] feeTitles;
	private String[] feeValues;
	private Button confirmButton;

	@Override
	public void initViews() {
		onDownloadFailed();
		showErrorOrDefault();
		bindConfirmButton();
	}

	/**
	 * Recomputes from scratch on every resume, so repeated returns never add extra fees twice. For
	 * example, a meter fee of 30 with items of 5 and 10 gives a sum of 15 and a total of 45. An
	 * empty item list gives a sum of 0 and blanks the extra-fee text.
	 */
	private void initScreenMetrics() {
		int sum = 0;
		for (int i = 0; i < app.pendingOrder.feeItems.size(); i++) {
			sum += app.pendingOrder.feeItems.get(i).amount;
		}

		if (sum == 0)
			totalAttachText.setText("");
		else
			totalAttachText.setText(sum + "元");

		// 类型0、1用计价金额，其他用订单价格
		if (app.pendingOrder.serviceType == 0 || app.pendingOrder.serviceType == 1) {
			app.pendingOrder.totalFee = app.pendingOrder.meterFee
					+ sum;
		} else {
			app.pendingOrder.totalFee = app.pendingOrder.price
					+ sum;
		}
		priceText.setText("用车金额 " + app.pendingOrder.totalFee + "元");
	}

	private void onDownloadFailed() {
		initBackButton();
		showTitle("行程账单");
	}

	private void showErrorOrDefault() {
		priceText = (TextView) findViewById(R.id.textViewPrice);
		minutesText = (TextView) findViewById(R.id.textViewMinutes);
		milesText = (TextView) findViewById(R.id.textViewMiles);
		feeList = (ListView) findViewById(R.id.listViewFee);
		addedPriceLayout = (LinearLayout) findViewById(R.id.layoutAddedPrice);
		addedPriceLayout.setOnClickListener(this);
		totalAttachText = (TextView) findViewById(R.id.textViewTotalAttachFee);

		// This shows the total seeded in `onCreate`; `onResume` overwrites it with the total
		// including extras.
		priceText.setText("用车金额 " + app.pendingOrder.totalFee + "元");
		minutesText.setText(Html.fromHtml("<font color=gray>内容："
				+ "</font>" + app.pendingOrder.minutes + "分"));
		milesText.setText(Html.fromHtml("<font color=gray>距离："
				+ "</font>" + app.pendingOrder.mileage + "公里"));

		hideKeyboard();
	}

	/**
	 * Title and value arrays are built with equal lengths because the adapter pairs them by index.
	 */
	private void hideKeyboard() {
		switch (app.pendingOrder.serviceType) {
		case 0:
		case 1:
			feeTitles = new String[3];
			feeValues = new String[feeTitles.length];
			feeTitles[0] = "起步费：";
			feeTitles[1] = "超时长费：";
			feeTitles[2] = "超公里费：";
			feeValues[0] = app.pendingOrder.startFee + "元";
			feeValues[1] = app.pendingOrder.overTimeFee + "元";
			feeValues[2] = app.pendingOrder.overDistanceFee + "元";
			break;
		default:
			feeTitles = new String[1];
			feeValues = new String[1];
			feeTitles[0] = "价格";
			feeValues[0] = app.pendingOrder.price + "元";
			break;
		}
		InfoListAdapter infoAdapter = new InfoListAdapter(this, feeTitles,
				feeValues, 0);
		feeList.setAdapter(infoAdapter);
		CommonUtil.setListViewHeight(feeList, 10);
	}

	private SubmitOrderHandler handler = new SubmitOrderHandler(this);
	private SimpleResult submitResult;

	private void bindConfirmButton() {
		confirmButton = (Button) findViewById(R.id.buttonOk);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onSuccess(byte response, String jasonResponse) {
		super.onSuccess(response, jasonResponse);
		switch (response) {
		case 26:
			try {
				submitResult = ResponseParser.parseSimpleResult(jasonResponse);
				if (submitResult.success) {
					handler.sendEmptyMessage(0);
				} else {
					setError(submitResult.message);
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

	private void submitOrder() {
		httpRequest = new HttpRequest(
				(byte) 26,
				"https://app.driver-service.example/jeecg/kqOrderInfoController.do?submitOrderForDriver",
				RequestParams.submitOrder(app.userInfo,
						app.pendingOrder), this);
	}

	/**
	 * Status 6 is recorded before this screen closes so the next screen and other readers see the
	 * submitted order.
	 */
	final void onSubmitSuccess() {
		app.pendingOrder.status = 6;
		finish();
		openActivity(MainServiceOrderContent4Activity.class);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == addedPriceLayout) {
			openActivity(OrderAddedPriceActivity.class);
		} else if (v == confirmButton) {
			submitOrder();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_service_order_content3);
		// Seeds the total before `initViews` reads it, covering the moment before `onResume` adds
		// extra fees.
		app.pendingOrder.totalFee = app.pendingOrder.meterFee;
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		initScreenMetrics();
	}
}
