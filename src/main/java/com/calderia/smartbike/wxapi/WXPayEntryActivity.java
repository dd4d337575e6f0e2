/*
 * Receives WeChat payment results. The SDK's handleIntent parses the launching or newly delivered
 * intent and calls back onResp on this activity. For a pay response it shows a toast chosen by
 * error code. On success it also reads the stored pay_type preference to pick which screen's
 * static listener to notify: "1" for the deposit fragment and "2" for the recharge activity. Each
 * pay outcome finishes the activity, while other response types leave it open.
 */
package com.calderia.smartbike.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import net.dorlazo.smartbike.app.BaseApplication;
import net.dorlazo.smartbike.ui.activity.RechargeActivity;
import net.dorlazo.smartbike.ui.fragment.DepositVerificationFragment;
import net.dorlazo.smartbike.utils.SPUtils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Shared instance from BaseApplication, set in onCreate before onNewIntent can use it.
     */
    private IWXAPI api;

    /**
     * Not injected: on each successful payment it is reassigned from a static field of the screen
     * chosen by pay_type.
     */
    public OnWXPayResultListener onWXPayResultListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = BaseApplication.getWXApi();
        // A parsing exception is only printed, so no response is handled and the activity stays
        // open.
        try {
            api.handleIntent(getIntent(), this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest delivery, so later reads see this payment rather
        // than the first launch intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored; only responses are acted on here.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(final BaseResp resp) {

        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            switch (resp.errCode){
                case BaseResp.ErrCode.ERR_OK:
                    //toast提示
                    Toast.makeText(this,"支付成功",Toast.LENGTH_SHORT).show();
                    // pay_type must already be stored before payment starts; any value other than
                    // "1" or "2" still shows the toast and finishes, but notifies no listener.
                    if (SPUtils.getString(this,"pay_type").equals("1")){
                        onWXPayResultListener = DepositVerificationFragment.onWXPayResultListener;
                        onWXPayResultListener.onWXPaySuccess();
                    }else if (SPUtils.getString(this,"pay_type").equals("2")){
                        onWXPayResultListener = RechargeActivity.onWXPayResultListener;
                        onWXPayResultListener.onWXPaySuccess();
                    }
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    //toast提示
                    Toast.makeText(this,"支付失败"+resp.errStr,Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    //toast提示
                    Toast.makeText(this,"用户取消支付",Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    //toast 未知错误提示
                    Toast.makeText(this,"未知错误"+resp.errStr,Toast.LENGTH_SHORT).show();
                    // Only this branch sets a result before finishing.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    /**
     * Callback type held by the deposit and recharge screens' static fields; only success is
     * reported through it.
     */
    public interface OnWXPayResultListener {
        void onWXPaySuccess();
    }

}
