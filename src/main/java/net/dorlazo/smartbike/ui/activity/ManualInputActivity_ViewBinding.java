/*
 * Connects ManualInputActivity's six view fields to the views found by id under a root view, and
 * sets them back to null on unbind. The target reference is cleared on unbind, so each binding can
 * be released once.
 */
package net.dorlazo.smartbike.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.dorlazo.smartbike.R;

public class ManualInputActivity_ViewBinding implements Unbinder {
  private ManualInputActivity target;

  @UiThread
  public ManualInputActivity_ViewBinding(ManualInputActivity target) {
    // Without an explicit root, views are looked up under the window's decor view, so the
    // activity's content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ManualInputActivity_ViewBinding(ManualInputActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field in its message, if the id is absent or the view has a
    // different type, so a layout mismatch shows up at bind time.
    target.llScanQrcode = Utils.findRequiredViewAsType(source, R.id.ll_scan_qrcode, "field 'llScanQrcode'", LinearLayout.class);
    target.llManualInputFlash = Utils.findRequiredViewAsType(source, R.id.ll_manual_input_flash, "field 'llManualInputFlash'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_manual_input, "field 'toolbar'", Toolbar.class);
    target.tvFlashLightText = Utils.findRequiredViewAsType(source, R.id.tv_manual_input_text, "field 'tvFlashLightText'", TextView.class);
    target.manualInputView = Utils.findRequiredViewAsType(source, R.id.manual_input_view, "field 'manualInputView'", EditText.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_manual_input_submit, "field 'btnSubmit'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ManualInputActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields means a second unbind hits the check above and throws
    // instead of passing quietly.
    this.target = null;

    target.llScanQrcode = null;
    target.llManualInputFlash = null;
    target.toolbar = null;
    target.tvFlashLightText = null;
    target.manualInputView = null;
    target.btnSubmit = null;
  }
}
