/*
 * Splash screen. onCreate binds the logo view, starts a background thread, and sends the banner
 * request tagged 115. It then reads the stored preferences, and when a saved user record exists it
 * also sends the driver-info request tagged 3. The thread records the device id and autoNavi flag,
 * waits 4000 ms and posts message 0 to LogoHandler. A successful response of type 3 puts fresh
 * driver info into app.userInfo, and one of type 115 keeps the banner and posts message 2.
 * hideKeyboard picks the next screen.
 */
package com.welvevio.kqzcdriver.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welvevio.kqzcdriver.KQDriverApplication;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.response.BannerResponse;
import com.welvevio.kqzcdriver.b.DriverInfoResponse;
import com.welvevio.kqzcdriver.model.AppConfig;
import com.welvevio.kqzcdriver.model.RegisterForm;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.lyuzhuo.net.http.HttpRequest;
import com.lyuzhuo.prefs.AppInitializer;
import com.lyuzhuo.util.FileUtils;

public class LogoActivity extends SuperActivity implements Runnable {

	ImageView logoView;
	private RegisterForm userInfo;
	private BannerResponse bannerInfo;
	private DriverInfoResponse driverInfo;
	private LogoHandler logoHandler = new LogoHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		initViews();
		new Thread(this).start();
		showErrorOrDefault();
		initScreenMetrics();
	}

	private void initScreenMetrics() {
		// Stored on the static RegisterForm field before any RegisterForm is built from
		// preferences.
		RegisterForm.deviceInfo = FileUtils.getDeviceInfo(this);
		app.appConfig = AppConfig.getDefault();
		try {
			String user = AppInitializer.readPref(this, "userInfo");
			// A non-empty stored user record is parsed and used to request fresh driver info; if
			// parsing throws, the catch leaves userInfo null and no request is sent.
			if (user.length() > 0) {
				userInfo = new RegisterForm(user);
				onDownloadFailed();
			}
		} catch (Exception err) {
		}
		try {
			String type = AppInitializer.readPref(this, "naviTypeName");
			if (type != null && type.length() > 0) {
				// A value that does not parse is swallowed, keeping the default naviType of 0.
				app.naviType = Integer.parseInt(type);
			}
		} catch (Exception err) {
		}
		try {
			String sound = AppInitializer.readPref(this, "soundSwitchName");
			if (sound != null && sound.length() > 0) {
				// Boolean.parseBoolean returns true only for "true" in any letter case, so any
				// other stored text turns sound off.
				app.soundEnabled = Boolean.parseBoolean(sound);
			}
		} catch (Exception err) {
		}
	}

	private void onDownloadFailed() {
		String url = "http://app.cabservice.example/jeecg/kqDriverInfoController.do?getDriverInfo";
		// The byte 3 tags the request so that onSuccess routes its response to case 3.
		httpRequest = new HttpRequest((byte) 3, url, RequestParams.driverInfoParams(userInfo), this, false);
	}

	private void showErrorOrDefault() {
		String url = "http://app.cabservice.example/jeecg/kqActivityInfoController.do?getBannerInfo";
		httpRequest = new HttpRequest((byte) 115, url, RequestParams.bannerParams(), this, false);
	}


	@Override
	protected void initViews() {
		logoView = (ImageView) findViewById(R.id.imageViewLogo);
	}

	@Override
	public void onSuccess(byte type, String content) {
		super.onSuccess(type, content);
		switch (type) {
			case 3:
				try {
					driverInfo = ResponseParser.parseDriverInfo(content);
					if (driverInfo.success) {
						app.userInfo = driverInfo.userInfo;
						// The token and id come from the locally stored record, overwriting
						// whatever the parsed response carried.
						app.userInfo.token = userInfo.token;
						app.userInfo.id = userInfo.id;
					} else {
						setError(driverInfo.message);
					}
				} catch (Exception err) {
					err.printStackTrace();
				}
				break;
			case 115:
				try {
					bannerInfo = ResponseParser.parseBanner(content);
					if (bannerInfo.success) {
						// Message 2 is posted only after bannerInfo has been assigned.
						logoHandler.sendEmptyMessage(2);
					} else {
						setError(bannerInfo.message);
					}
				} catch (Exception err) {
					err.printStackTrace();
				}
				break;
		}
	}

	/**
	 * A non-empty "0.1" preference leads to LoginActivity when no driver info was loaded, or to
	 * MainActivity when it was; without it UsualActivity opens. The splash screen closes in every
	 * case.
	 */
	final void hideKeyboard() {
		String verCode = AppInitializer.readPref(this, "0.1");

		if (verCode != null && verCode.length() > 0) {
			if (app.userInfo == null) {
				openActivity(LoginActivity.class);
			} else {
				openActivity(MainActivity.class);
			}
		} else {
			openActivity(UsualActivity.class);
		}
		finish();
	}


	final void loadBanner() {
		// Nothing happens when the banner has not arrived yet or has no image.
		if (bannerInfo == null || bannerInfo.imageUrl == null) {
			return;
		}
		String imagePath = FileUtils.toUrl(bannerInfo.imageUrl);
		if (imagePath.length() > 0) {
			// A null result leaves the logo unchanged here; LogoImageCallback is handed to the
			// loader along with the path.
			Bitmap bmp = KQDriverApplication.imageLoader.load(imagePath, new LogoImageCallback(this));
			if (bmp != null) {
				logoView.setImageBitmap(bmp);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == logoView) {
			if (bannerInfo != null && bannerInfo.linkUrl != null) {
				if (bannerInfo.linkUrl.length() > 0) {
					FileUtils.openUrl(this, FileUtils.toUrl(bannerInfo.linkUrl));
				}
			}
		}
	}

	@Override
	public void run() {
		try {
			KQDriverApplication.deviceId = FileUtils.getDeviceId(this);
			String tmp = AppInitializer.readPref(this, "autoNavi");
			// Any non-empty stored value turns autoNavi on, whatever its content.
			app.autoNavi = tmp.length() > 0;
			// The fixed 4000 ms wait gives the two requests sent in onCreate time to answer before
			// message 0 is posted.
			Thread.sleep(4000);
			logoHandler.sendEmptyMessage(0);
		} catch (Exception err) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending handler messages, so none reach this activity after it is destroyed.
		logoHandler.removeCallbacksAndMessages(null);
	}
}
