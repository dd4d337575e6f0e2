/*
 * Shows a result page whose toolbar title, heading and sum all come from the starting intent's
 * extras. Nothing is fetched; back closes it.
 */
package net.dorlazo.smartbike.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.dorlazo.smartbike.R;

/**
 * Result page (recharge, deposit refund): title and sum come from the caller's extras.
 */
public class NotificationActivity extends BaseActivity {

    @BindView(R.id.toolbar_notification)
    Toolbar toolbar;
    @BindView(R.id.tv_notification_title)
    TextView tvTitle;
    @BindView(R.id.tv_notification_sum)
    TextView tvSum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        initToolBarWithBackAction(toolbar, intent.getStringExtra("toolbar_title"));
        // Both texts are shown exactly as passed, with no unit or formatting added.
        tvTitle.setText(intent.getStringExtra("notification_title"));
        tvSum.setText(intent.getStringExtra("notification_sum"));
    }
}
