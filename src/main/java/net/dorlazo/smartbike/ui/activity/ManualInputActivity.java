/*
 * Lets the user type a bike number as an alternative to scanning, toggle the flashlight, or switch
 * back to the scanner. On submit, a non-empty number is saved under the "temp_bike_number"
 * preference key and posted on the default EventBus as a ManualUnlockEvent, and then the screen
 * closes. An empty entry only shows a toast asking for the full number. The flashlight state lives
 * in isLightOn and in the FlashLightManager created in initActions, and onDestroy turns the light
 * off if it is still on.
 */
package net.dorlazo.smartbike.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.dorlazo.smartbike.R;
import net.dorlazo.smartbike.event.ManualUnlockEvent;
import net.dorlazo.smartbike.utils.FlashLightManager;
import net.dorlazo.smartbike.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;

public class ManualInputActivity extends BaseActivity {

    @BindView(R.id.ll_scan_qrcode)
    LinearLayout llScanQrcode;
    @BindView(R.id.ll_manual_input_flash)
    LinearLayout llManualInputFlash;
    @BindView(R.id.toolbar_manual_input)
    Toolbar toolbar;
    @BindView(R.id.manual_input_view)
    EditText manualInputView;
    @BindView(R.id.btn_manual_input_submit)
    Button btnSubmit;
    @BindView(R.id.tv_manual_input_text)
    TextView tvFlashLightText;

    /**
     * Boxed flag that starts false. Each flashlight tap flips it, and onDestroy reads it so a lit
     * torch is switched off when the screen goes away.
     */
    private Boolean isLightOn=false;
    private String inputNumber;
    /**
     * Created and initialized in initActions, so onCreate must have run before a flash click or
     * onDestroy touches it.
     */
    private FlashLightManager flashLightManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maunal_input);
        ButterKnife.bind(this);

        initToolBarWithBackAction(toolbar, getResources().getString(R.string.text_toolbar_manual_input));

        initActions();
    }
    /**
     * Must run after ButterKnife.bind, since every listener set here goes on a bound view field.
     */
    public void initActions() {

        flashLightManager = new FlashLightManager(this);
        flashLightManager.init();

        llManualInputFlash.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The label names the action of the next tap: once the light turns on it reads
                // "手电筒 关" (off), and once it turns off it reads "手电筒 开" (on).
                isLightOn = !isLightOn;
                if (isLightOn) {
                    flashLightManager.turnOn();
                    tvFlashLightText.setText("手电筒 关");
                } else {
                    flashLightManager.turnOff();
                    tvFlashLightText.setText("手电筒 开");
                }
            }
        });
        llScanQrcode.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ManualInputActivity.this, UnlockActivity.class);
                // Forwards the home screen's request, so what this scanner decodes is unlocked.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                // This screen closes as it hands over, so switching between manual input and
                // scanning swaps screens rather than stacking them.
                finish();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The text is kept in a field because setExtraInfoAndJump reads the number from
                // there, not from the view.
                inputNumber = manualInputView.getText().toString();
                if(!TextUtils.isEmpty(manualInputView.getText())){
                    SPUtils.putString(ManualInputActivity.this,"temp_bike_number",inputNumber);
                    setExtraInfoAndJump();
                }else{
                    Toast.makeText(getApplicationContext(),"请输入完整的车牌号码",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void setExtraInfoAndJump() {
        // The number travels with the event rather than through setResult, and the screen closes
        // right after posting.
        EventBus.getDefault().post(new ManualUnlockEvent(false,inputNumber));
        // close it
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isLightOn) {
            flashLightManager.turnOff();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
