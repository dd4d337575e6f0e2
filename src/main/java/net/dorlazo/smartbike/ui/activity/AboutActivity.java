/*
 * Shows only a toolbar titled 关于 with a back arrow.
 */
package net.dorlazo.smartbike.ui.activity;

/**
 * Drawer target (settings); no code gives its content, so it shows the title only.
 */
public class AboutActivity extends TitleOnlyActivity {

    public AboutActivity() {
        super("关于");
    }
}
