/*
 * Shows the summary of a finished ride from five string extras set by the caller, each placed into
 * fixed text. Nothing is computed or fetched here; the screen only formats the values and offers a
 * back arrow.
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
 * The finished ride: fee, riding time, balance left and free rides, as MainActivity passes them.
 */
public class FinishBikingActivity extends BaseActivity {

    @BindView(R.id.toolbar_finish_biking)
    Toolbar toolbar;
    @BindView(R.id.tv_finish_biking_fee)
    TextView tvFee;
    @BindView(R.id.tv_finish_total_time)
    TextView tvTotalTime;
    @BindView(R.id.tv_finish_wallet_remain)
    TextView tvRemain;
    @BindView(R.id.tv_finish_free_card_count)
    TextView tvFreeCardCount;
    @BindView(R.id.tv_finish_free_card_used_count)
    TextView tvFreeCardUsed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_biking);
        ButterKnife.bind(this);
        initToolBarWithBackAction(toolbar, "骑行结束");
        // A missing extra comes back as null, and string concatenation prints it as "null".
        Intent intent = getIntent();
        // For example, finish_biking_fee "1.5" is shown as "本次费用 1.5 元".
        tvFee.setText("本次费用 " + intent.getStringExtra("finish_biking_fee") + " 元");
        tvTotalTime.setText("骑行时间 " + intent.getStringExtra("finish_total_time"));
        tvRemain.setText("钱包余额 " + intent.getStringExtra("finish_wallet_remain") + " 元");
        tvFreeCardCount.setText("剩余用车券 " + intent.getStringExtra("finish_wallet_free_card_count") + " 张");
        tvFreeCardUsed.setText("本次使用用车券 " + intent.getStringExtra("finish_wallet_free_card_used_count") + " 张");
    }
}
