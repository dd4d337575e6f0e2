package net.dorlazo.smartbike.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.dorlazo.smartbike.R;

/**
 * Wallet menu target; no code gives its content, so it shows the title only.
 */
public class WalletDetailActivity extends BaseActivity {

    @BindView(R.id.toolbar_title_only)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_title_only);
        ButterKnife.bind(this);
        initToolBarWithBackAction(toolbar, "钱包明细");
    }
}
