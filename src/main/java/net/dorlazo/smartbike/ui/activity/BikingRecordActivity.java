/*
 * Shows only a toolbar titled 我的行程 with a back arrow.
 */
package net.dorlazo.smartbike.ui.activity;

/**
 * Drawer target (journey); no code gives its content, so it shows the title only.
 */
public class BikingRecordActivity extends TitleOnlyActivity {

    public BikingRecordActivity() {
        super("我的行程");
    }
}
