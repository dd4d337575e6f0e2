/*
 * Shows the signed-in user's nick name and avatar as cached in the preferences, with no network
 * request.
 */
package net.dorlazo.smartbike.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import net.dorlazo.smartbike.R;
import net.dorlazo.smartbike.utils.SPUtils;

/**
 * Shows the cached nick name and avatar of the signed-in user.
 */
public class UserInfoActivity extends BaseActivity {

    @BindView(R.id.toolbar_user_info)
    Toolbar toolbar;
    @BindView(R.id.iv_user_info_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_user_info_nick_name)
    TextView tvNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ButterKnife.bind(this);
        initToolBarWithBackAction(toolbar, "个人信息");
        tvNickName.setText(SPUtils.getString(this, "user_nick_name"));
        String avatarUrl = SPUtils.getString(this, "user_avatar_url");
        // Only a stored value longer than one character is loaded; anything shorter leaves the
        // layout's default image.
        if (avatarUrl.length() > 1) {
            Glide.with(this).load(avatarUrl).into(ivAvatar);
        }
    }
}
