/*
 * Shows only a toolbar titled 我的信用 with a back arrow.
 */
package net.dorlazo.smartbike.ui.activity;

/**
 * Drawer target; no code gives its content, so it shows the title only.
 */
public class CreditActivity extends TitleOnlyActivity {

    public CreditActivity() {
        super("我的信用");
    }
}
