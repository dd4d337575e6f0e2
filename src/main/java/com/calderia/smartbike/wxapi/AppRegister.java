/*
 * Broadcast receiver that, for any intent it receives, registers the app ID with the shared WeChat
 * API object from BaseApplication.
 */
package com.calderia.smartbike.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import net.dorlazo.smartbike.app.BaseApplication;
import net.dorlazo.smartbike.bean.Constants;

/**
 * @Description 处理微信接口注册
 */

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 将该app注册到微信
		IWXAPI api = BaseApplication.getWXApi();
		// getWXApi creates the API object when it is still null, so this registration also works
		// after an offline start.
		api.registerApp(Constants.WX_APP_ID);
		Log.v("onReceive","AppRegister");
	}
}
