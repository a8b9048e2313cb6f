/*
 * On every broadcast this receiver gets, it creates a WeChat SDK API handle for the context and
 * registers the application ID with it.
 */
package com.welvevio.kqzcdriver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	// APP_ID 替换为你的应用从官方网站申请到的合法appID
	@Override
	public void onReceive(Context context, Intent intent) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp("YOUR_WX_APP_ID");
	}
}
