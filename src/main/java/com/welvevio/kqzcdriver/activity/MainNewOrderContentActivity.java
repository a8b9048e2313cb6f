/*
 * Shows the details of app.currentOrder and lets the driver accept or reject it. onCreate sets the
 * title, back button and action buttons, then requests the detail with tag 12. Each successful
 * response posts a message to OrderHandler: 0 for the detail, 1 for accept (tag 14) and 2 for
 * reject (tag 16). computeDistance fills order and passenger from the parsed detail, estimates the
 * trip length and fills the views. onAccepted marks the shared order as status 1; both outcome
 * methods toast and close the screen.
 */
package com.welvevio.kqzcdriver.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.welvevio.kqzcdriver.KQDriverApplication;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.driverhome.PassengerContentActivity;
import com.welvevio.kqzcdriver.response.OrderDetailResponse;
import com.welvevio.kqzcdriver.response.SimpleResult;
import com.welvevio.kqzcdriver.model.Order;
import com.welvevio.kqzcdriver.model.Passenger;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.lyuzhuo.net.http.HttpRequest;
import com.lyuzhuo.util.BitmapUtils;
import com.lyuzhuo.util.FileUtils;

public class MainNewOrderContentActivity extends SuperActivity {

	/**
	 * order and passenger stay null until computeDistance runs, which is why the header and phone
	 * clicks check passenger for null.
	 */
	private Order order;
	private Passenger passenger;
	ImageView passengerHeader;
	private TextView passengerName;
	private ImageView phoneView;
	private Button acceptButton, rejectButton;
	private OrderDetailResponse orderDetail;
	private SimpleResult actionResult;

	private OrderHandler orderHandler = new OrderHandler(this);


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_new_order_content);
		initViews();
		initScreenMetrics();
	}

	private void initScreenMetrics() {
		String url = "http://app.cabservice.example/jeecg/kqOrderInfoController.do?getBookingOrderDetailForDriver";
		// The request is built from app.currentOrder, so that order must be set before this screen
		// opens.
		httpRequest = new HttpRequest((byte) 12, url, RequestParams.orderDetailParams(app.userInfo, app.currentOrder), this);
	}

	private void onDownloadFailed() {
		initBackButton();
		showTitle("订单详情");
	}


	private void showErrorOrDefault() {
		passengerHeader = (ImageView) findViewById(R.id.imageViewPassengerHeader);
		passengerHeader.setOnClickListener(this);
		passengerName = (TextView) findViewById(R.id.textViewPassengerName);
		phoneView = (ImageView) findViewById(R.id.imageViewPassengerPhone);
		phoneView.setOnClickListener(this);

		TextView orderType = (TextView) findViewById(R.id.textViewOrderType);
		TextView orderFrom = (TextView) findViewById(R.id.textViewFrom);
		TextView orderTo = (TextView) findViewById(R.id.textViewEnd);
		TextView orderPrice = (TextView) findViewById(R.id.textViewPrice);
		TextView textViewDistance = (TextView) findViewById(R.id.textViewDistance);
		TextView textViewOrderNo = (TextView) findViewById(R.id.textViewOrderNo);

		Bitmap placeHeadBMP = BitmapFactory.decodeResource(resources, R.mipmap.defaultheader);
		String url = FileUtils.toUrl(passenger.headUrl);
		if (url.length() > 0) {
			Bitmap bmp = KQDriverApplication.imageLoader.load(url, new OrderImageCallback(this));
			if (bmp != null) {
				// The avatar is scaled to a sixth of the screen width, for example 480 / 6 = 80 px
				// at the default width, then cropped round.
				passengerHeader.setImageBitmap(BitmapUtils.toRound(BitmapUtils.resize(bmp, KQDriverApplication.screenWidth/6)));
			} else {
				//设置默认图片
				passengerHeader.setImageBitmap(BitmapUtils.toRound(BitmapUtils.resize(placeHeadBMP, KQDriverApplication.screenWidth/6)));
			}
		} else {
			passengerHeader.setImageBitmap(BitmapUtils.toRound(BitmapUtils.resize(placeHeadBMP, KQDriverApplication.screenWidth/6)));
		}

		passengerName.setText(passenger.name);
		orderType.setText(order.getTypeName());
		orderFrom.setText(order.from.name);
		orderTo.setText(order.to.name);
		orderPrice.setText(order.price + "");
		// Only order types 0 and 1 show the estimated distance; every other type shows blank text.
		if (order.type == 0 || order.type == 1) {
			textViewDistance.setText("(全程约" + order.distanceKm + "公里)");
		} else {
			textViewDistance.setText("");
		}
		textViewOrderNo.setText("订单号:" + order.orderNo);
	}


	private void initButtons() {
		acceptButton = (Button) findViewById(R.id.buttonAccept);
		acceptButton.setOnClickListener(this);
		rejectButton = (Button) findViewById(R.id.buttonReject);
		rejectButton.setOnClickListener(this);
	}

	final void onAccepted() {
		// Setting status 1 makes a later accept tap show "already accepted" instead of sending
		// another request.
		app.currentOrder.status = 1;
		showToast("操作成功");
		finish();
	}

	final void onRejected() {
		showToast("操作成功");
		finish();
	}

	@Override
	public void initViews() {
		onDownloadFailed();
		initButtons();
	}

	@Override
	public void onSuccess(byte type, String content) {
		super.onSuccess(type, content);
		switch (type) {
			case 12:
				try {
					orderDetail = ResponseParser.parseOrderDetail(content);
					if (orderDetail.success) {
						orderHandler.sendEmptyMessage(0);
					} else {
						setError(orderDetail.message);
					}
				} catch (Exception err) {
					err.printStackTrace();
				}
				break;
			case 14:
				try {
					actionResult = ResponseParser.parseSimple(content);
					if (actionResult.success) {
						orderHandler.sendEmptyMessage(1);
					} else {
						setError(actionResult.message);
					}
				} catch (Exception err) {
					err.printStackTrace();
				}
				break;
			case 16:
				try {
					actionResult = ResponseParser.parseSimple(content);
					if (actionResult.success) {
						// The shared order is marked not accepted before message 2 is posted.
						app.currentOrder.accepted = false;
						orderHandler.sendEmptyMessage(2);
					} else {
						setError(actionResult.message);
					}
				} catch (Exception err) {
					err.printStackTrace();
				}
				break;
		}
	}

	/**
	 * Reads orderDetail, so it may only run after a successful type-12 response has been parsed.
	 */
	final void computeDistance() {
		order = orderDetail.order;
		passenger = order.passenger;
		LatLng source = new LatLng(orderDetail.order.from.lat, orderDetail.order.from.lng);
		LatLng target = new LatLng(orderDetail.order.to.lat, orderDetail.order.to.lng);
		// 直线距离乘以1.5估算行驶里程
		double distance = AMapUtils.calculateLineDistance(source, target) * 1.5;
		order.distanceKm = (int) (distance / 1000);
		showErrorOrDefault();
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == acceptButton) {
			// An accept request is sent only while the shared order still has status 0.
			if (app.currentOrder.status == 0) {
				String url = "http://app.cabservice.example/jeecg/kqOrderInfoController.do?acceptOrderForDriver";
				httpRequest = new HttpRequest((byte) 14, url, RequestParams.acceptParams(app.userInfo, app.currentOrder), this);
			} else {
				showToast("本订单已接受");
				return;
			}
		} else if (v == rejectButton) {
			String url = "http://app.cabservice.example/jeecg/kqOrderInfoController.do?refuseOrderForDriver";
			// A reject request is sent whatever the order's status.
			httpRequest = new HttpRequest((byte) 16, url, RequestParams.refuseParams(app.userInfo, app.currentOrder), this);
		} else if (v == passengerHeader) {
			if (passenger != null) {
				app.passenger = passenger;
				openActivity(PassengerContentActivity.class);
			}
		} else if (v == phoneView) {
			if (passenger != null) {
				FileUtils.dial(this, passenger.phone);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending handler messages, so no callback touches views after the activity is
		// destroyed.
		orderHandler.removeCallbacksAndMessages(null);
	}
}
