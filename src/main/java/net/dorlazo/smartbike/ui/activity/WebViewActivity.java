/*
 * Shows a web page in the app. The page address and toolbar title come from the intent extras
 * web_url and tool_bar_title.
 */
package net.dorlazo.smartbike.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.dorlazo.smartbike.R;

/**
 * Shows the page of the extra web_url under the title of the extra tool_bar_title.
 */
public class WebViewActivity extends BaseActivity {

    @BindView(R.id.toolbar_web_view)
    Toolbar toolbar;
    @BindView(R.id.wv_web_view)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);
        initToolBarWithBackAction(toolbar, getIntent().getStringExtra("tool_bar_title"));
        // JavaScript is turned on for pages that need it.
        webView.getSettings().setJavaScriptEnabled(true);
        // links open inside this screen, not in the browser
        webView.setWebViewClient(new WebViewClient());
        // The page is loaded only after the settings and client are in place, so they apply from
        // the first request.
        webView.loadUrl(getIntent().getStringExtra("web_url"));
    }
}
