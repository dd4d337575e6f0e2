/*
 * Base for screens that show only a toolbar with a title and a back arrow. Subclasses pass their
 * title through a no-argument public constructor, because Android creates activities with no
 * arguments. onCreate sets the shared layout and the toolbar.
 */
package net.dorlazo.smartbike.ui.activity;

import android.os.Bundle;

import net.dorlazo.smartbike.R;

/**
 * A screen whose content no code gives: the toolbar with its title and a back arrow only.
 */
abstract class TitleOnlyActivity extends BaseActivity {

    private final String title;

    TitleOnlyActivity(String title) {
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_title_only);
        // The layout must contain a Toolbar with the id toolbar_title_only.
        initToolBarWithBackAction(findViewById(R.id.toolbar_title_only), title);
    }
}
