/*
 * Shows the details of the pending order before the trip starts and moves it through the
 * pre-service statuses. `onCreate` first sets up the title bar and binds views from
 * `app.pendingOrder`. It then picks the action button's step from the current status and builds
 * the order-detail request. Each request carries a byte tag, and `onSuccess` switches on that tag
 * to parse the matching reply. Clicking the action button sends the current step as the new
 * status; `advanceOrderStatus` then moves the step on, and at step 4 it opens the in-service
 * screen. The title bar's right button leads, through a confirm screen, to a reassignment request.
 */
package com.welvevio.kqzcdriver.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.welvevio.kqzcdriver.KQDriverApplication;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.driverhome.PassengerContentActivity;
import com.welvevio.kqzcdriver.model.MeterData;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.welvevio.kqzcdriver.response.OrderCancelResult;
import com.welvevio.kqzcdriver.response.OrderDetailResponse;
import com.welvevio.kqzcdriver.response.SimpleResult;
import com.lyuzhuo.net.http.HttpRequest;
import com.lyuzhuo.util.CommonUtil;
import com.lyuzhuo.util.ImageUtil;

public class MainServiceOrderContent1Activity extends SuperActivity {
	ImageView headerImage;
	private TextView nameText;
	private ImageView phoneImage;
	private RelativeLayout naviLayout;
	private Button actionButton;

	// 当前按钮对应的订单步骤
	private int step = 2;

	@Override
	public void initViews() {
		hideKeyboard();
		initScreenMetrics();
	}

	/**
	 * Resumes at the right step when the order already has a status. For example, status 3 gives
	 * step 4 and the start-service label. Any other status keeps step 2 and the layout's own
	 * button text. `actionButton` must already be bound, which is why `onCreate` calls this after
	 * `initViews`.
	 */
	private void onDownloadFailed() {
		switch (app.pendingOrder.status) {
		case 2:// 2-状态--导航到起点
			step = 3;
			actionButton.setText("我已到位");
			break;
		case 3:// 3-状态--我已到位
			step = 4;
			actionButton.setText("开始服务");
			break;
		}
	}

	private void showErrorOrDefault() {
		// Tag 12 pairs this request with the order-detail branch in `onSuccess`.
		httpRequest = new HttpRequest((byte) 12,
				"https://app.driver-service.example/jeecg/kqOrderInfoController.do?getBookingOrderDetailForDriver",
				RequestParams.orderDetail(app.userInfo,
						app.pendingOrder), this);
	}

	private void updateOrderStatus(int status) {
		// Sends `status` as given. The local step and order status do not change here;
		// `advanceOrderStatus` updates them.
		httpRequest = new HttpRequest(
				(byte) 22,
				"https://app.driver-service.example/jeecg/kqOrderInfoController.do?updateOrderForDriver",
				RequestParams.updateOrderStatus(
						app.userInfo, app.pendingOrder, status), this);
	}

	private void requestApplyChange() {
		// Tag 72 routes the reply to the branch in `onSuccess` that posts message 2.
		httpRequest = new HttpRequest((byte) 72,
				"https://app.driver-service.example/jeecg/kqOrderInfoController.do?applyChangeOrder",
				RequestParams.applyChangeOrder(app.userInfo, app.pendingOrder), this);
	}

	/**
	 * Records the step just confirmed as the order status, then moves to the next step. For
	 * example, step 2 sets status 2, step 3 and the arrived label. Step 4 does not change `step`.
	 * Instead it replaces `app.orderState` with a new `MeterData`, so the next screen's timer and
	 * distance start from it, then closes this screen and opens the in-service one.
	 */
	final void advanceOrderStatus() {
		switch (step) {
		case 2:
			step = 3;
			app.pendingOrder.status = 2;
			actionButton.setText(R.string.orderAction1);
			break;
		case 3:
			step = 4;
			app.pendingOrder.status = 3;
			actionButton.setText(R.string.orderAction2);
			break;
		case 4:
			// 4-状态--开始服务
			app.pendingOrder.status = 4;
			app.orderState = new MeterData();
			finish();
			openActivity(MainServiceOrderContent2Activity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Status -2 lets screens reading `app.pendingOrder` after this one closes see that the order
	 * was reassigned.
	 */
	final void onReassignSuccess() {
		// 改派成功，更新订单状态
		app.pendingOrder.status = -2;
		showToast("改派成功");
		finish();
	}

	private void hideKeyboard() {
		initBackButton();
		showTitle("订单详情");
		initRightButton("申请改派");
	}

	private DataLoadedHandler handler = new DataLoadedHandler(this);

	private OrderDetailResponse orderDetail;
	private OrderCancelResult orderChangeResult;
	private SimpleResult applyChangeResult;

	@Override
	public void onSuccess(byte response, String jasonResponse) {
		super.onSuccess(response, jasonResponse);
		try {
			switch (response) {
			case 12:
				orderDetail = ResponseParser.parseOrderDetail(jasonResponse);
				if (orderDetail.success) {
					handler.sendEmptyMessage(0);
				} else {
					setError(orderDetail.message);
				}
				break;
			case 22:
				orderChangeResult = ResponseParser.parseOrderStatusResult(jasonResponse);
				if (orderChangeResult.success) {
					handler.sendEmptyMessage(1);
				} else {
					setError(orderChangeResult.message);
					// When the server refuses the update because the passenger cancelled, status
					// -1 is recorded and the screen closes, since the order cannot proceed.
					if (orderChangeResult.message.equals("用户已取消用车"))
					{
						app.pendingOrder.status = -1;
						finish();
					}
				}
				break;
			case 72:
				applyChangeResult = ResponseParser.parseSimpleResult(jasonResponse);
				if (applyChangeResult.success) {
					handler.sendEmptyMessage(2);
				} else {
					setError(applyChangeResult.message);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			String errInfo = "数据错误" + e.toString();
			setError(errInfo);
		}
	}

	/**
	 * Works from `orderDetail`, so it needs a successful tag-12 reply first. The parsed order
	 * replaces `app.pendingOrder`, so the local id is copied into it first to keep it.
	 */
	final void loadOrderFromDetail() {
		orderDetail.order.id = app.pendingOrder.id;
		app.pendingOrder = orderDetail.order;

		// 重新计算距离
		// 起点到终点直线距离乘以系数1.5作为估计
		double multiple = 1.5;

		LatLng latLngFrom = new LatLng(orderDetail.order.fromPlace.latitude,
				orderDetail.order.fromPlace.longitude);
		LatLng latLngTo = new LatLng(orderDetail.order.toPlace.latitude,
				orderDetail.order.toPlace.longitude);
		double nMeter = multiple
				* AMapUtils.calculateLineDistance(latLngFrom,
						latLngTo);

		// 全程距离
		app.pendingOrder.distanceKm = (int) (nMeter / 1000);
		// Rebinds all views so they show the replaced order.
		initScreenMetrics();
	}

	/**
	 * Binds views and fills them from `app.pendingOrder`, so it can run again after the order
	 * changes. `passenger`, `fromPlace` and `toPlace` must be non-null here.
	 */
	public void initScreenMetrics() {
		headerImage = (ImageView) this
				.findViewById(R.id.imageViewPassengerHeader);
		headerImage.setOnClickListener(this);
		nameText = (TextView) this.findViewById(R.id.textViewPassengerName);
		phoneImage = (ImageView) this
				.findViewById(R.id.imageViewPassengerPhone);
		phoneImage.setOnClickListener(this);
		naviLayout = (RelativeLayout) this
				.findViewById(R.id.relativeLayoutNaviToFrom);
		naviLayout.setOnClickListener(this);
		actionButton = (Button) this.findViewById(R.id.buttonOk);
		actionButton.setOnClickListener(this);

		TextView orderTypeText = (TextView) this
				.findViewById(R.id.textViewOrderType);
		TextView orderTimeText = (TextView) this
				.findViewById(R.id.textViewOrderTime);
		TextView fromText = (TextView) this.findViewById(R.id.textViewFrom);
		TextView endText = (TextView) this.findViewById(R.id.textViewEnd);
		TextView priceText = (TextView) this.findViewById(R.id.textViewPrice);
		TextView distanceText = (TextView) this
				.findViewById(R.id.textViewDistance);
		TextView orderNoText = (TextView) this
				.findViewById(R.id.textViewOrderNo);

		// 解析乘客的头像
		Bitmap imageBitmap = BitmapFactory.decodeResource(resources,
				R.mipmap.defaultheader);
		String src = CommonUtil.toNonNullString(app.pendingOrder.passenger.headerUrl);
		if (src.length() > 0) {
			// `loadBitmap` may return a bitmap at once or null. On null the default header is
			// shown, and the callback is handed the later result.
			Bitmap loadedBitmap = KQDriverApplication.imageLoader.loadBitmap(
					src, new PassengerHeaderCallback(this));
			if (loadedBitmap != null) {
				headerImage.setImageBitmap(ImageUtil.toRoundBitmap(ImageUtil.scaleBitmap(
						loadedBitmap, KQDriverApplication.screenWidth / 6)));
			} else {
				headerImage.setImageBitmap(ImageUtil.toRoundBitmap(ImageUtil.scaleBitmap(imageBitmap,
						KQDriverApplication.screenWidth / 6)));
			}
		} else {
			headerImage.setImageBitmap(ImageUtil.toRoundBitmap(ImageUtil.scaleBitmap(imageBitmap,
					KQDriverApplication.screenWidth / 6)));
		}

		nameText.setText(app.pendingOrder.passenger.name);
		orderTypeText.setText(app.pendingOrder.getTypeName());
		orderTimeText.setText(app.pendingOrder.orderTime);
		fromText.setText(app.pendingOrder.fromPlace.address);
		endText.setText(app.pendingOrder.toPlace.address);
		priceText.setText(app.pendingOrder.price + "");
		// Only service types 0 and 1 show the estimated full-trip distance; other types clear it.
		if (app.pendingOrder.serviceType == 0 || app.pendingOrder.serviceType == 1) {
			distanceText.setText("(全程约" + app.pendingOrder.distanceKm + "公里)");
		} else {
			distanceText.setText("");
		}
		orderNoText.setText("订单号:" + app.pendingOrder.orderNo);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 1001 matches the one passed to `openConfirmActivity` for reassignment,
			// and `RESULT_OK` means the driver confirmed.
			case 1001:
				requestApplyChange();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == headerImage) {
			if (app.pendingOrder.passenger != null) {
				app.passenger = app.pendingOrder.passenger;
				openActivity(PassengerContentActivity.class);
			}
		} else if (v == phoneImage) {
			CommonUtil.callPhone(this, app.pendingOrder.passenger.phone);
		} else if (v == naviLayout) {
			app.destinationPoint = app.pendingOrder.fromPlace;
			// A latitude of exactly 0.0 is treated as missing coordinates, so navigation is
			// refused with a toast.
			if (app.destinationPoint.latitude != 0.0) {
				startActivity(new Intent(this, NaviActivity.class).putExtra("end", new NaviLatLng(app.destinationPoint.latitude, app.destinationPoint.longitude)));
			} else {
				showToast("该订单不支持导航");
			}
		} else if (v == actionButton) {
			switch (step) {
			case 2:// 导航到起点
				updateOrderStatus(step);
				break;
			case 3:// 我已到位
				updateOrderStatus(step);
				break;
			case 4:// 开始服务
				updateOrderStatus(step);
				break;
			default:
				break;
			}
		} else if (v == buttonTitleRight) {
			openConfirmActivity("确定", "取消", "改派扣除100创富币,确定?",
					1001);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_service_order_content1);
		initViews();
		onDownloadFailed();
		showErrorOrDefault();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued handler messages so none run against the destroyed screen.
		handler.removeCallbacksAndMessages(null);
	}
}
