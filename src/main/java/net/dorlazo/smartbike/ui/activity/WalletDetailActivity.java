package net.dorlazo.smartbike.ui.activity;

/**
 * Wallet menu target; no code gives its content, so it shows the title only.
 */
public class WalletDetailActivity extends TitleOnlyActivity {

    public WalletDetailActivity() {
        super("钱包明细");
    }
}
