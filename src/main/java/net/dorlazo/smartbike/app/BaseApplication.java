/*
 * Application subclass that keeps a static reference to itself and owns the shared WeChat API
 * object used by the payment and registration classes. On start it seeds preferences. Logged-in
 * users only get the update-prompt flag reset, while others also get default owner id, user id and
 * token values. It then creates and registers the API if a network is available, and starts Bugly
 * crash reporting. getWXApi depends on onCreate having set the static instance first.
 */
package net.dorlazo.smartbike.app;

import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.dorlazo.smartbike.bean.Constants;
import net.dorlazo.smartbike.utils.AppUtils;
import net.dorlazo.smartbike.utils.SPUtils;

/**
 * @Description 全局应用类
 */

public class BaseApplication  extends Application {

    /**
     * Set in onCreate and read by getWXApi and getInstance, so both need onCreate to have run.
     */
    private static BaseApplication baseApplication;
    public static IWXAPI wxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        baseApplication = this;

        // A stored int of 1 means logged in; any other value takes the logged-out branch and
        // overwrites the user fields with defaults.
        if (SPUtils.getInt(getApplicationContext(), "user_is_login") == 1) {
            Log.v("BaseApplication","===================>已登录");
            SPUtils.putString(getApplicationContext(),"is_this_ask_update","0");

        } else {

            SPUtils.putString(getApplicationContext(),"owner_id", Constants.DEFAULT_OWNER_ID);
            SPUtils.putString(getApplicationContext(),"user_id","0");
            SPUtils.putString(getApplicationContext(),"user_token","YOUR_DEFAULT_USER_TOKEN");

            SPUtils.putString(getApplicationContext(),"is_this_ask_update","0");
            Log.v("BaseApplication","===================>未登录");

        }

        // wxApi is only created here when a network connection exists at startup; otherwise it stays
        // null until getWXApi or regToWX is called.
        if (AppUtils.isNetworkConnected(this)) {
            regToWX();
        } else {
            Toast.makeText(getApplicationContext(),"无网络连接, 请检查网络设置",Toast.LENGTH_SHORT).show();
        }

        //初始化腾讯bugly
        CrashReport.initCrashReport(getApplicationContext(),"YOUR_BUGLY_APP_ID",false );

    }

    /**
     * Each call replaces wxApi with a new instance and registers it again.
     */
    public void regToWX() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, true);

        //将该app注册到微信
        wxApi.registerApp(Constants.WX_APP_ID);

    }

    public static IWXAPI getWXApi() {
        // Started offline, the API is made on first use.
        if (wxApi == null) {
            baseApplication.regToWX();
        }
        return wxApi;
    }

    public static BaseApplication getInstance() {
        return baseApplication;
    }

}
