/*
 * Shows a camera QR scanner with a flashlight toggle and a switch to manual number entry. A
 * decoded code ends the screen with RESULT_OK and the code's text under the "SCAN_RESULT" extra.
 * The scanner view follows the activity's resume and pause, and this activity is registered in
 * initScanUI as its completion listener.
 */
package net.dorlazo.smartbike.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.ScannerView;

import net.dorlazo.smartbike.R;

public class UnlockActivity extends BaseActivity implements OnScannerCompletionListener{

    @BindView(R.id.scanner_view)
    ScannerView scannerView;
    @BindView(R.id.toolbar_unlock)
    Toolbar toolbar;
    @BindView(R.id.ll_flash)
    LinearLayout llFlash;
    @BindView(R.id.ll_manual_input)
    LinearLayout llManualInput;
    @BindView(R.id.tv_scan_flash_light_text)
    TextView tvScanFlashLight;

    /**
     * Starts false, so the first flash tap passes true to toggleLight.
     */
    private Boolean isLightOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);
        ButterKnife.bind(this);

        initToolBarWithBackAction(toolbar, getResources().getString(R.string.text_toolbar_scan));
        initScanUI();
        initActions();
    }

    public void initScanUI() {
        scannerView.setLaserColor(getResources().getColor(R.color.theme_light_color));
        scannerView.setDrawText(getResources().getString(R.string.text_please_focus_on_qrcode), 17, R.color.white, true, 40);
        scannerView.setLaserFrameBoundColor(getResources().getColor(R.color.theme_light_color));
        // Registers this activity so that OnScannerCompletion runs when a code is decoded.
        scannerView.setOnScannerCompletionListener(this);
    }
    public void initActions() {
        llManualInput.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UnlockActivity.this, ManualInputActivity.class);
                // The caller's request goes on with the user, so the scanner opened from the
                // manual input screen still answers it.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                // The scanner closes as it hands over, so the two screens swap rather than stack.
                finish();
            }
        });
        llFlash.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Both branches pass the new state to toggleLight. Only the label differs, and it
                // names the action of the next tap.
                isLightOn = !isLightOn;
                if (isLightOn) {
                    scannerView.toggleLight(isLightOn);
                    tvScanFlashLight.setText("手电筒 关");
                } else {
                    scannerView.toggleLight(isLightOn);
                    tvScanFlashLight.setText("手电筒 开");
                }
            }
        });
    }

    @Override
    public void OnScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {

        Log.v("OnScannerCompletion", "--------OnScannerCompletion");
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        // Only the raw decoded text is returned, and parsedResult and the barcode bitmap are
        // ignored. It reaches the screen that asked for a result, also through the manual input
        // screen, which forwards that request.
        bundle.putString("SCAN_RESULT", rawResult.getText());
        resultIntent.putExtras(bundle);
        // The caller receives RESULT_OK with the bundle once finish closes this screen.
        this.setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scanner view is resumed and paused together with the activity, after super in both
        // cases.
        scannerView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.onPause();
    }
}
