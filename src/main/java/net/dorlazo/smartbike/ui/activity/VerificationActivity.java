/*
 * Hosts the deposit step: the layout provides the fragment, and this screen only sets up the
 * toolbar and waits for the fragment's callback.
 */
package net.dorlazo.smartbike.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.dorlazo.smartbike.R;
import net.dorlazo.smartbike.ui.fragment.DepositVerificationFragment;

/**
 * Deposit payment: the layout's fragment tag hosts DepositVerificationFragment, which calls back
 * here once the deposit is paid; the screen then closes.
 */
public class VerificationActivity extends BaseActivity
        implements DepositVerificationFragment.OnFinishDepositVerificationListener {

    @BindView(R.id.toolbar_verification)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        ButterKnife.bind(this);
        initToolBarWithBackAction(toolbar, "缴纳押金");
    }

    /**
     * Called by DepositVerificationFragment after the deposit is paid; the screen simply closes.
     */
    @Override
    public void onFinishDepositVerification() {
        finish();
    }
}
