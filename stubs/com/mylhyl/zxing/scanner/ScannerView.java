// Stand-in for the zxing-scanner library's camera view (not served by any registry here): the camera
// is a device, so this plain view only keeps the listener; a test or host delivers decoded text
// through onDecoded.
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

public class ScannerView extends FrameLayout {

    private OnScannerCompletionListener listener;

    public ScannerView(Context context) {
        super(context);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Drawing and camera settings have nothing to act on here.
    public void setLaserColor(int color) {
    }

    public void setDrawText(String text, int textSize, int textColor, boolean isDip, int marginTop) {
    }

    public void setLaserFrameBoundColor(int color) {
    }

    public void toggleLight(boolean on) {
    }

    /**
     * onResume and onPause open and release nothing here. The library's ScannerView starts and
     * stops the camera preview with them.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        this.listener = listener;
    }

    /** Hands a decoded QR text to the listener as the camera would; no bitmap is passed. */
    public void onDecoded(String text) {
        if (listener != null) {
            Result result = new Result(text, null, null, BarcodeFormat.QR_CODE);
            listener.OnScannerCompletion(result, ResultParser.parseResult(result), null);
        }
    }
}
