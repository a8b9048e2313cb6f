/*
 * Runs three checks one after another, each with its own row: network reachability, location
 * readiness and order-acceptance readiness. A check shows a spinner icon and posts its outcome to
 * MyHandler, delayed so each row stays visible for at least three seconds. The handler sets the
 * row's success or alert icon and either starts the next check or ends the run with
 * showCheckComplete. Failure causes are kept in netState, locationState and orderState, which
 * onClick turns into toasts, a settings dialog or a permission request. A run starts from reload,
 * and tapping the progress image starts another run once the current one is finished.
 */
package com.welvevio.kqzcdriver.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.TimeBean;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.utils.DialogHelp;
import com.welvevio.kqzcdriver.utils.SystemUtils;
import com.welvevio.kqzcdriver.utils.TDevice;

import java.lang.ref.WeakReference;

import pub.devrel.easypermissions.EasyPermissions;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CheckAcceptOrderActivity extends BaseActivity {

	/**
	 * Message codes used as MyHandler's what values; several are also stored in the state fields.
	 */
	public static final int NET_NO_NETWORK = 1;
	public static final int NET_UNREACHABLE = 2;
	public static final int NET_CHECK_OK = 3;
	public static final int LOCATION_FAILED = 4;
	public static final int LOCATION_OK = 5;
	public static final int ORDER_TIMEOUT = 6;
	public static final int ORDER_OK = 7;
	public static final int ORDER_NO_CAR = 8;


	/**
	 * Failure causes kept only in the state fields; they start at 256 and so differ from the
	 * message codes 1 to 8.
	 */
	public static final int LOCATION_OFF = 256;
	public static final int LOCATION_NO_PERMISSION = 257;
	public static final int UNKNOWN_ERROR = 258;
	private static final int LOCATION_REQUEST_CODE = 256;



	@BindView(R.id.progressImg) ImageView progressImg;
	@BindView(R.id.progressHint) TextView progressHint;
	@BindView(R.id.netCheck) RelativeLayout netCheck;
	@BindView(R.id.locationCheck) RelativeLayout locationCheck;
	@BindView(R.id.acceptOrderCheck) RelativeLayout acceptOrderCheck;
	@BindView(R.id.netCheckImg) ImageView netCheckImg;
	@BindView(R.id.locationCheckImg) ImageView locationCheckImg;
	@BindView(R.id.acceptOrderCheckImg) ImageView acceptOrderCheckImg;

	/**
	 * Zero means no failure is recorded, and a new run resets all three fields to zero; a nonzero
	 * value is the code that onClick explains for that row.
	 */
	private int netState;
	private int locationState;
	private int orderState;


	private MyHandler handler;

	private Animation rotateAnimation;

	/**
	 * checkLocation tests for all of these, and tapping a location row marked
	 * LOCATION_NO_PERMISSION requests them.
	 */
	private String[] requiredPermissions = new String[]{
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE };


	@Override
	protected int getLayoutId() {
		return R.layout.activity_check_accept_order;
	}

	@Override
	protected void initTitle() {
		setTitleText("接单检测");
	}

	@Override
	protected void initViews() {

		// The handler has to exist before any check posts to it; the first run itself starts from
		// reload.
		handler = new MyHandler(this);
		rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.check_pro_rotate);
		LinearInterpolator interpolator = new LinearInterpolator();
		rotateAnimation.setInterpolator(interpolator);
		if(rotateAnimation != null){
		progressImg.startAnimation(rotateAnimation);
		}

		// An unselected progress image marks a run in progress, and onClick starts a new run only
		// when it is selected.
		progressImg.setSelected(false);
		progressHint.setText("正在检测");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sends isShow false while this screen is in front; onDestroy sends isShow true.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.kqzcdriver.TOAST_VIEW_CHANGE").putExtra("isShow",false));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.kqzcdriver.TOAST_VIEW_CHANGE").putExtra("isShow",true));
		if (handler != null) {
			// Dropping pending messages keeps delayed check results from updating the views or
			// starting the next check after destruction.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void reload() {
		checkNetwork();
	}

	//network
	private void checkNetwork(){

		final long startTime = System.currentTimeMillis();

		netCheck.setVisibility(View.VISIBLE);
		netCheckImg.setImageResource(R.mipmap.prosssing);

		// A network type of 0 posts NET_NO_NETWORK at once, with no delay, and MyHandler then ends
		// the run without checking location or orders.
		if(TDevice.getNetworkType() == 0){
			handler.sendEmptyMessage(NET_NO_NETWORK);
			netState = NET_NO_NETWORK;
		}else {
		   try {
			    // The server-time request serves only as a reachability probe and its body is
			    // ignored; both callbacks run on an io thread, and posting through the handler
			    // moves the result to the handler's thread, where the views are changed.
			    subscription = Network.generalApi().getServerTime().subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Action1<BaseBean<TimeBean, Void>>() {
				@Override
				public void call(BaseBean<TimeBean, Void> timeBeanVoidBaseBean) {
					handler.sendEmptyMessageDelayed(NET_CHECK_OK,calculateRemainingDelay(startTime));
				}
			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable throwable) {
					netState = NET_UNREACHABLE;
					handler.sendEmptyMessageDelayed(NET_UNREACHABLE,calculateRemainingDelay(startTime));
				}
			});
		   }catch (Exception e){
			   netState = UNKNOWN_ERROR;
			   handler.sendEmptyMessageDelayed(NET_UNREACHABLE,calculateRemainingDelay(startTime));
		   }
		}
	}


	private void checkLocation(){
        final long startTime = System.currentTimeMillis();
		locationCheck.setVisibility(View.VISIBLE);
        locationCheckImg.setImageResource(R.mipmap.prosssing);
		// The first failing condition wins: location services off, then missing permissions, then
		// a last location older than 30000 ms; for example a fix 45 seconds old gives
		// LOCATION_FAILED.
		if(!SystemUtils.isLocationEnabled(this)){
          locationState = LOCATION_OFF;
			handler.sendEmptyMessageDelayed(LOCATION_FAILED,calculateRemainingDelay(startTime));
		}else if(!EasyPermissions.hasPermissions(this, requiredPermissions)) {
			locationState = LOCATION_NO_PERMISSION;
			handler.sendEmptyMessageDelayed(LOCATION_FAILED,calculateRemainingDelay(startTime));
		}else if(System.currentTimeMillis() - AppCacheManager.lastLocationTime > 30000L){
			locationState = LOCATION_FAILED;
			handler.sendEmptyMessageDelayed(LOCATION_FAILED,calculateRemainingDelay(startTime));
		}else {
			handler.sendEmptyMessageDelayed(LOCATION_OK,calculateRemainingDelay(startTime));
		}
	}


	private void checkAcceptOrder(){
		final long startTime = System.currentTimeMillis();

		acceptOrderCheck.setVisibility(View.VISIBLE);
		acceptOrderCheckImg.setImageResource(R.mipmap.prosssing);

		// A driver who is not online gives ORDER_NO_CAR before the sync age is looked at;
		// otherwise a last sync more than 30000 ms ago gives ORDER_TIMEOUT.
		if(!MyApplication.driverOnline){
			orderState = ORDER_NO_CAR;
			handler.sendEmptyMessageDelayed(ORDER_NO_CAR,calculateRemainingDelay(startTime));
		}else if(System.currentTimeMillis() - AppCacheManager.lastSyncTime > 30000L){
			orderState = ORDER_TIMEOUT;
			handler.sendEmptyMessageDelayed(ORDER_TIMEOUT,calculateRemainingDelay(startTime));
		}else {
			handler.sendEmptyMessageDelayed(ORDER_OK,calculateRemainingDelay(startTime));
		}
	}

	private void showCheckComplete(){


		// Selecting the progress image marks the run finished and allows a restart by tapping it.
		progressImg.setSelected(true);
		progressHint.setText("检测完成");
	}


	// each check step stays visible for at least three seconds
	private long calculateRemainingDelay(long startTime){
		// Worked example: a check that took 1200 ms waits 1800 ms more, and one that took 3500 ms
		// posts with no delay.
		long actualCost = System.currentTimeMillis() - startTime;
		if(actualCost > 3000){
			return 0;
		}else {
			return 3000 - actualCost;
		}

	}


	@OnClick({R.id.progressImg,R.id.progressHint,R.id.netCheck,R.id.locationCheck,R.id.acceptOrderCheck})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.progressImg:
			case R.id.progressHint:
				// During a run a tap only shows a toast; after a run, states and rows are reset
				// before the chain starts again from the network check.
				if(!progressImg.isSelected()){
				   showShortToast("正在检测");
				}else {
					progressHint.setText("正在检测");
					progressImg.setSelected(false);
					orderState = 0;
					locationState = 0;
					netState = 0;
					netCheck.setVisibility(View.GONE);
					locationCheck.setVisibility(View.GONE);
					acceptOrderCheck.setVisibility(View.GONE);
					checkNetwork();

				}
				break;
			case R.id.netCheck:
				// A tap explains only a recorded failure; a row with state 0, or with a success,
				// shows nothing.
				switch (netState){
					case NET_NO_NETWORK:
						showLongToast("无网络，请打开网络设置");
						break;
					case NET_UNREACHABLE:
						showLongToast("网络不通，请检查网络");
						break;
					case UNKNOWN_ERROR:
						showLongToast("发生未知错误，请重新检测");
						break;
				}
				break;
			case R.id.locationCheck:
				switch (locationState){
					case LOCATION_FAILED:
						showLongToast("定位失败");
						break;
					case LOCATION_OFF:
						showLongToast("定位未打开，请前往设置打开定位");
						// The dialog cannot be cancelled and opens the system location settings;
						// if no activity handles that intent, the exception is swallowed and
						// nothing happens.
						DialogHelp.createMessageDialog(this, "请打开GPS定位", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
								try {
							       Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							       startActivityForResult(intent, LOCATION_REQUEST_CODE);
								} catch (Exception activityNotFoundException) {
									return;
								}
							}
						}).setCancelable(false).show();
						break;
					case LOCATION_NO_PERMISSION:
						showLongToast("缺少权限，请授权");
						// Permissions are requested with request code 0.
						EasyPermissions.requestPermissions(this, "请求权限授权",0, requiredPermissions);
						break;
				}
				break;
			case R.id.acceptOrderCheck:
                switch (orderState){
					case ORDER_TIMEOUT:
						showLongToast("手机与服务器通讯超时，请重新启动APP");
						break;
					case ORDER_NO_CAR:
						showLongToast("司机未出车");
						break;
				}
				break;
		}
	}



	/**
	 * Holds the activity weakly and ignores messages once it has been collected. NET_NO_NETWORK
	 * ends the run at once, both other network results move on to location, both location results
	 * move on to the order check, and every order result ends the run.
	 */
	private class MyHandler extends Handler {
		private WeakReference<CheckAcceptOrderActivity> activityRef;

		public MyHandler(CheckAcceptOrderActivity activity) {
			activityRef = new WeakReference<CheckAcceptOrderActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CheckAcceptOrderActivity currentActivity = activityRef.get();
			if (currentActivity == null) {
				return;
			}
			switch (msg.what) {
				case NET_NO_NETWORK:
					netCheckImg.setImageResource(R.mipmap.alert);
					showCheckComplete();
					break;
				case NET_UNREACHABLE:
					netCheckImg.setImageResource(R.mipmap.alert);
					checkLocation();
					break;
				case NET_CHECK_OK:
					netCheckImg.setImageResource(R.mipmap.success);
					checkLocation();
					break;
				case LOCATION_FAILED:
					locationCheckImg.setImageResource(R.mipmap.alert);
					checkAcceptOrder();
					break;
				case LOCATION_OK:
					locationCheckImg.setImageResource(R.mipmap.success);
					checkAcceptOrder();
					break;
				case ORDER_TIMEOUT:
				case ORDER_NO_CAR:
					acceptOrderCheckImg.setImageResource(R.mipmap.alert);
					showCheckComplete();
					break;
				case ORDER_OK:
					acceptOrderCheckImg.setImageResource(R.mipmap.success);
					showCheckComplete();
					break;
			}
			super.handleMessage(msg);

		}
	}

}
