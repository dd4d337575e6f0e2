/*
 * Shows the unlock code and bike number passed in the launching intent, with a flashlight toggle,
 * a confirmation before leaving and an insurance notice. The flashlight is driven by
 * FlashLightManager, which is set up in initViews; isLightOn records the last toggle so onDestroy
 * can switch off a light left on. Part of the insurance sentence is a clickable span that opens
 * the insurance page in WebViewActivity with the owner id.
 */
package net.dorlazo.smartbike.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.dorlazo.smartbike.R;
import net.dorlazo.smartbike.utils.AppUtils;
import net.dorlazo.smartbike.utils.FlashLightManager;

public class LockCodeActivity extends BaseActivity {

    /**
     * Both values come from the intent extras bike_number and lock_code and are null if those are
     * missing.
     */
    private String bikeNumber;
    private String lockCode;

    @BindView(R.id.toolbar_lock_code)
    Toolbar toolbar;
    @BindView(R.id.tv_lock_code)
    TextView tvBikeLockCode;
    @BindView(R.id.tv_lock_code_bike_number)
    TextView tvBikeNumber;
    @BindView(R.id.tv_lock_code_flash_light_text)
    TextView tvFlashLightText;
    @BindView(R.id.btn_lock_code_yes)
    Button btnFinish;
    @BindView(R.id.ll_lock_code_flash)
    LinearLayout llFlash;
    @BindView(R.id.tv_lock_code_insurance)
    TextView tvInsurance;
    @BindView(R.id.tv_lock_code_countdown)
    TextView tvCountDown;
    @BindView(R.id.tv_lock_code_countdown_extra)
    TextView tvCountdownExtra;

    private FlashLightManager flashLightManager;

    /**
     * Flipped on each tap of the flash area; it mirrors the state requested from the manager, not
     * one read back from the device.
     */
    private Boolean isLightOn = false;
    private MaterialDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_code);
        ButterKnife.bind(this);
        initToolBarWithBackAction(toolbar,"开锁码");
        getUnlockData();
        initViews();
    }

    private void getUnlockData(){
        Intent intent = getIntent();
        lockCode = intent.getStringExtra("lock_code");
        bikeNumber = intent.getStringExtra("bike_number");
    }

    private void initViews(){
        // The manager is initialised here, before any tap on the flash area can reach turnOn or
        // turnOff.
        flashLightManager = new FlashLightManager(this);
        flashLightManager.init();
        tvBikeNumber.setText(bikeNumber);
        tvBikeLockCode.setText(lockCode);

        llFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped before acting, and the label names the next action, so
                // while the light is on it offers to turn it off.
                isLightOn = !isLightOn;
                if(isLightOn){
                    flashLightManager.turnOn();
                    tvFlashLightText.setText("手电筒 关");
                }else {
                    flashLightManager.turnOff();
                    tvFlashLightText.setText("手电筒 开");
                }

            }
        });

        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaveBikeCodeDialog(LockCodeActivity.this,getResources().getString(R.string.text_dialog_title),getResources().getString(R.string.text_dialog_content_confirm_exit_lock_code));
            }
        });

        SpannableString str = new SpannableString("的拜单车已为您本次出行购买了安全保险");
        // the last four characters link to the insurance details page
        str.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // 13 dp is converted to pixels for the current screen before use as the text size.
                ds.setTextSize(AppUtils.dip2px(getApplicationContext(),13));
                ds.setFakeBoldText(true);
                ds.setColor(getResources().getColor(R.color.theme_light_color));
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(View widget) {
                jumpToWebView("保险详情","http://www.bikeshare.example/doc/baoxian.html?ownerid="+getOwnerId());
            }
        },str.length()-4,str.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvInsurance.append(str);
        tvInsurance.setText(str);

        // ClickableSpan gets taps only with LinkMovementMethod set; the transparent highlight
        // hides the tap background.
        tvInsurance.setMovementMethod(LinkMovementMethod.getInstance());
        tvInsurance.setHighlightColor(Color.TRANSPARENT);

    }

    /**
     * Passes the page address and toolbar title under the web_url and tool_bar_title extra keys
     * that InviteActivity also uses.
     */
    public void jumpToWebView(String title, String webUrl){
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("web_url",webUrl);
        intent.putExtra("tool_bar_title",title);
        startActivity(intent);
    }

    /**
     * Confirming closes the dialog and finishes the screen; the negative button adds no callback,
     * so it only leaves the dialog.
     */
    private void showLeaveBikeCodeDialog(Activity context, String title, String content) {
        dialog = new MaterialDialog.Builder(context)
                .title(title)
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        LockCodeActivity.this.finish();
                    }
                })
                .negativeText(getResources().getString(R.string.text_negative))
                .content(content).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A light left on is turned off when the screen closes.
        if (isLightOn) {
            flashLightManager.turnOff();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }




}
