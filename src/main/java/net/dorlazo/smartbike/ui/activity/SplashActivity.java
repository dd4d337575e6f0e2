/*
 * The splash flow is driven by preference flags. MainActivity is started at most once, whichever
 * of the tap and the 3-second timer comes first.
 */
package net.dorlazo.smartbike.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import net.dorlazo.smartbike.R;
import net.dorlazo.smartbike.utils.SPUtils;

/**
 * The launcher screen. With a splash push cached from the trade info it shows the pushed image over
 * the whole screen: a tap records the click, so that the home screen opens the push's detail page,
 * and without a tap the home screen opens after 3 s. Without a push the home screen opens at once.
 */
public class SplashActivity extends BaseActivity {

    @BindView(R.id.iv_splash_image)
    ImageView ivSplashImage;

    /**
     * Created with the activity, so the delayed start runs on this thread's message queue.
     */
    private final Handler handler = new Handler();
    private final Runnable jumpToMain = new Runnable() {
        @Override
        public void run() {
            // Removing the pending post means a tap, which runs this directly, is not followed by
            // a second start when the timer fires.
            handler.removeCallbacks(this);
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any stored value other than "1" skips the splash: no layout is set and nothing is
        // posted.
        if (!SPUtils.getString(this, "have_push_splash_content").equals("1")) {
            jumpToMain.run();
            return;
        }
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        Glide.with(this).load(SPUtils.getString(this, "push_splash_image_url")).into(ivSplashImage);
        ivSplashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is written before leaving, so it is stored when the home screen starts.
                SPUtils.putString(SplashActivity.this, "is_clicked_splash_image", "1");
                jumpToMain.run();
            }
        });
        // This fallback is only set up after the image and the tap handler are in place.
        handler.postDelayed(jumpToMain, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left with the back key opens nothing afterwards.
        handler.removeCallbacks(jumpToMain);
    }
}
