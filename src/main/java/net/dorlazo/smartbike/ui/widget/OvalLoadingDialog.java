/*
 * Builds a horizontal row of a spinner and a text line in code, so it sits inside a layout rather
 * than opening as a window; show sets the text and reveals the row, and dismiss hides it again.
 */
package net.dorlazo.smartbike.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small in-layout loading notice (spinner and text), hidden until show is called.
 */
public class OvalLoadingDialog extends LinearLayout {
    private final TextView tvText;

    public OvalLoadingDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        addView(new ProgressBar(context));
        tvText = new TextView(context);
        addView(tvText);
        // Starts GONE so the row takes no space until show is called.
        setVisibility(GONE);
    }

    public void show(String text) {
        tvText.setText(text);
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }
}
