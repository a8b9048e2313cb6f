/*
 * Shows the trip in progress and runs the meter until the driver ends service. On first creation
 * it starts `MeterService` once, guarded by the order's `metering` flag. It also starts a
 * background thread that posts a tick to `handler` every second. `refreshTimer` shows elapsed time
 * and distance from the shared `app.orderState`. The action button rounds the meter into minutes
 * and kilometres, then prices them with the fare rules for the order's service type. It then stops
 * the meter, sets status 5 and opens the bill screen.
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

import com.amap.api.navi.model.NaviLatLng;
import com.welvevio.kqzcdriver.KQDriverApplication;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.model.FareRule;
import com.welvevio.kqzcdriver.service.MeterService;
import com.lyuzhuo.util.CommonUtil;
import com.lyuzhuo.util.ImageUtil;

import java.text.DecimalFormat;

public class MainServiceOrderContent2Activity extends SuperActivity implements
		Runnable {
	private TextView timeText;
	private TextView distanceText;

	ImageView headerImage;
	private TextView nameText;
	private ImageView phoneImage;
	private RelativeLayout naviLayout;
	private Button actionButton;

	/**
	 * Cleared in `onDestroy` to end the tick loop in `run`.
	 */
	private boolean running = true;
	/**
	 * Makes the auto-navigation message post at most once per screen instance.
	 */
	private boolean firstTick = true;

	@Override
	public void run() {
		try {
			while (running) {
				Thread.sleep(1000);
				if (app.autoNavi && firstTick) {
					firstTick = false;
					handler.sendEmptyMessage(1);
				}
				handler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void initViews() {
		onDownloadFailed();
		initScreenMetrics();
		refreshTimer();
	}

	private void onDownloadFailed() {
		initBackButton();
		showTitle("服务中");
	}

	/**
	 * Chooses the fare rule table by service type: 0 uses `instantFareRules`, 1 uses
	 * `bookingFareRules`, both keyed by `fareKey`. Other types, or a missing key, leave every fee
	 * unchanged. Adding 0.5 before the int cast rounds to the nearest unit for positive amounts.
	 * For example, 25 minutes with 10 base minutes at 0.45 per minute gives 6.75 + 0.5, which
	 * becomes 7.
	 */
	private void showErrorOrDefault() {

		FareRule fare = null;
		switch (app.pendingOrder.serviceType) {
		case 0:
			fare = app.appConfig.instantFareRules.get(app.pendingOrder.fareKey);
			break;
		case 1:
			fare = app.appConfig.bookingFareRules.get(app.pendingOrder.fareKey);
			break;
		default:
			break;
		}
		if (fare != null) {
			app.pendingOrder.startFee = fare.startFee;
			if (app.pendingOrder.minutes > fare.baseMinutes) {
				app.pendingOrder.overTimeFee = (int) (fare.pricePerMinute
						* (app.pendingOrder.minutes - fare.baseMinutes) + 0.5);
			}
			else
			{
				app.pendingOrder.overTimeFee = 0;
			}
			if (app.pendingOrder.mileage > fare.baseKm) {
				app.pendingOrder.overDistanceFee = (int) (fare.pricePerKm
						* (app.pendingOrder.mileage - fare.baseKm) + 0.5);
			}
			else
			{
				app.pendingOrder.overDistanceFee = 0;
			}
			// Meter fee is start fee plus both overage fees, each 0 when within the base
			// allowance.
			app.pendingOrder.meterFee = app.pendingOrder.overTimeFee
					+ fare.startFee + app.pendingOrder.overDistanceFee;
		}
	}

	/**
	 * Same navigation as the drop-off click, but with no toast when the destination has no
	 * coordinates.
	 */
	final void hideKeyboard() {
		app.destinationPoint = app.pendingOrder.toPlace;
		if (app.destinationPoint.latitude != 0.0) {
			startActivity(new Intent(this, NaviActivity.class).putExtra("end", new NaviLatLng(app.destinationPoint.latitude, app.destinationPoint.longitude)));
		}
	}

	private DecimalFormat df;

	/**
	 * Formats seconds as zero-padded HH:MM:SS, for example 3725 gives 01:02:05. Hours are not
	 * capped, so 100 hours prints as 100. Distance is shown in kilometres to one decimal. Nothing
	 * is shown while `app.orderState` is null.
	 */
	final void refreshTimer() {
		if (df == null)
			df = new DecimalFormat("#0.0");
		if (app.orderState != null) {
			StringBuffer sb = new StringBuffer(8);
			int hour = app.orderState.seconds / 60 / 60;
			if (hour < 10)
				sb.append(0);
			sb.append(hour).append(':');
			int minute = app.orderState.seconds / 60 % 60;
			if (minute < 10)
				sb.append(0);
			sb.append(minute).append(':');
			int second = app.orderState.seconds % 60;
			if (second < 10)
				sb.append(0);
			sb.append(second);
			timeText.setText(sb.toString());
			distanceText.setText(df.format((app.orderState.meters / 1000.0)));
		}
	}

	private MyInfoHandler handler = new MyInfoHandler(this);

	public void initScreenMetrics() {
		timeText = (TextView) this.findViewById(R.id.textViewTimeInfo);
		distanceText = (TextView) this.findViewById(R.id.textViewDistanceInfo);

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
		TextView fromText = (TextView) this.findViewById(R.id.textViewFrom);
		TextView endText = (TextView) this.findViewById(R.id.textViewEnd);
		TextView priceText = (TextView) this.findViewById(R.id.textViewPrice);
		// This local shadows the `distanceText` field. It holds the full-trip estimate, while the
		// field shows live metered distance.
		TextView distanceText = (TextView) this
				.findViewById(R.id.textViewDistance);
		TextView orderNoText = (TextView) this
				.findViewById(R.id.textViewOrderNo);

		// 解析乘客的头像
		Bitmap imageBitmap = BitmapFactory.decodeResource(resources,
				R.mipmap.defaultheader);
		String src = CommonUtil.toNonNullString(app.pendingOrder.passenger.headerUrl);
		if (src.length() > 0) {
			Bitmap loadedBitmap = KQDriverApplication.imageLoader.loadBitmap(
					src, new ServicePassengerHeaderCallback(this));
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
		fromText.setText(app.pendingOrder.fromPlace.address);
		endText.setText(app.pendingOrder.toPlace.address);
		priceText.setText(app.pendingOrder.price + "");
		if (app.pendingOrder.serviceType == 0 || app.pendingOrder.serviceType == 1) {
			distanceText.setText("(全程约" + app.pendingOrder.distanceKm + "公里)");
		} else {
			distanceText.setText("");
		}
		orderNoText.setText("订单号:" + app.pendingOrder.orderNo);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == phoneImage) {
			CommonUtil.callPhone(this, app.pendingOrder.passenger.phone);
		} else if (v == naviLayout) {
			app.destinationPoint = app.pendingOrder.toPlace;
			if (app.destinationPoint.latitude != 0.0) {
				startActivity(new Intent(this, NaviActivity.class).putExtra("end", new NaviLatLng(app.destinationPoint.latitude, app.destinationPoint.longitude)));
			} else {
				showToast("该订单不支持导航");
			}
		} else if (v == actionButton) {
			// Adding half a unit before the division rounds to the nearest. For example, 89
			// seconds gives 119 / 60 = 1 minute, and 90 gives 2. These fields must be set before
			// the fees are computed from them.
			app.pendingOrder.mileage = (app.orderState.meters + 500) / 1000;
			app.pendingOrder.minutes = (app.orderState.seconds + 30) / 60;
			showErrorOrDefault();
			stopService(new Intent(this, MeterService.class));
			// Clearing `metering` after stopping the service lets the next order start a new
			// meter.
			app.pendingOrder.metering = false;
			app.pendingOrder.status = 5;
			finish();
			openActivity(MainServiceOrderContent3Activity.class);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_service_order_content2);
		// 计价服务未启动时启动
		if (!app.pendingOrder.metering) {
			app.pendingOrder.metering = true;
			startService(new Intent(this, MeterService.class));
		}
		initViews();

		// Started after `initViews` so the views exist before the first tick arrives.
		new Thread(this).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The tick thread may still be sleeping; it sees the cleared flag within a second and
		// exits.
		running = false;
		handler.removeCallbacksAndMessages(null);
	}
}
