/*
 * Holds app-wide mutable state that the activities share: the current and pending orders,
 * passenger, pickup and destination points, user info, and navigation and sound preferences, plus
 * static screen metrics, device id, image loader and server address. startLocation builds an AMap
 * location client for the caller's listener and starts continuous high-accuracy fixes. onCreate
 * initializes the LibraryManager singleton with the application context, and the platform runs it
 * before any activity is created.
 */
package com.welvevio.kqzcdriver;

import android.app.Application;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.welvevio.kqzcdriver.model.AppConfig;
import com.welvevio.kqzcdriver.model.DriverLocation;
import com.welvevio.kqzcdriver.model.MeterData;
import com.welvevio.kqzcdriver.model.Order;
import com.welvevio.kqzcdriver.model.Passenger;
import com.welvevio.kqzcdriver.model.GeoPoint;
import com.welvevio.kqzcdriver.model.Settings;
import com.welvevio.kqzcdriver.model.RegisterForm;
import com.welvevio.kqzcdriver.model.Options;
import com.welvevio.kqzcdriver.model.CityLineItem;
import com.lyuzhuo.util.ImageLoader;
import com.lyuzhuo.util.LibraryManager;

public class KQDriverApplication extends Application {

	public boolean autoNavi;
	/**
	 * Defaults to 0 and is replaced at startup by the integer stored under the "naviTypeName"
	 * preference, when that preference parses.
	 */
	public int naviType = 0;
	public boolean soundEnabled = true;
	public static boolean debugEnabled = false;
	public Order currentOrder = new Order();
	public Order pendingOrder = new Order();
	public Passenger passenger = new Passenger();
	public GeoPoint pickupPoint = new GeoPoint();
	public GeoPoint destinationPoint = new GeoPoint();
	public CityLineItem profile;
	public DriverLocation driverLocation;
	public Options options;
	public Settings settings;
	public MeterData orderState;
	public RegisterForm userInfo;
	
	public static int screenWidth = 480;
	public static int screenHeight = 800;
	public static double screenDensity = 1.0;
	public static String deviceId = "";
	public static ImageLoader imageLoader = new ImageLoader();
	/**
	 * Overwritten in memory by the server-address screen, which also persists it under the
	 * "address" preference.
	 */
	public static String serverAddress = "app.cabservice.example";
	public AppConfig appConfig;


	public AMapLocationClient locationClient = null;

	public void startLocation(AMapLocationListener listener) {
		// The application context is passed, so the client does not keep any activity alive; each
		// call assigns a new client to this field.
		locationClient = new AMapLocationClient(getApplicationContext());
		locationClient.setLocationListener(listener);
		AMapLocationClientOption option = new AMapLocationClientOption();
		// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		option.setLocationMode(AMapLocationMode.Hight_Accuracy);
		option.setNeedAddress(false);
		// Continuous mode, so fixes keep arriving every 2000 ms until the client is stopped,
		// rather than once.
		option.setOnceLocation(false);
		option.setWifiActiveScan(true);
		// Mock locations are not accepted as fixes.
		option.setMockEnable(false);
		option.setInterval(2000);
		locationClient.setLocationOption(option);
		// 设置定位参数
		// 启动定位
		locationClient.startLocation();
	}


	@Override
	public void onCreate() {
		super.onCreate();
		LibraryManager.getInstance().init(getApplicationContext());
	}
}
