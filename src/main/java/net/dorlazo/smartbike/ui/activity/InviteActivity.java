/*
 * Runs the invite-a-friend screen. Each of the three share options records its target in tempType,
 * shows a progress dialog and asks ShareToPresenter for the share details. onShareSuccess then
 * appends the owner id to the returned URL and sends either a WeChat webpage message, to a chat or
 * to moments, or a plain-text link through the system chooser. The underlined detail text opens
 * the invite rules in WebViewActivity.
 */
package net.dorlazo.smartbike.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import net.dorlazo.smartbike.R;
import net.dorlazo.smartbike.app.BaseApplication;
import net.dorlazo.smartbike.bean.ShareBean;
import net.dorlazo.smartbike.network.callBack.ShareToCallBack;
import net.dorlazo.smartbike.network.presenter.ShareToPresenter;
import net.dorlazo.smartbike.utils.WXShareUtil;

public class InviteActivity extends BaseActivity implements ShareToCallBack {
    @BindView(R.id.toolbar_invite)
    Toolbar toolbar;
    @BindView(R.id.ll_share_to_wechat_friend)
    LinearLayout llShareToWechatFriend;
    @BindView(R.id.ll_share_to_wechat_friend_circle)
    LinearLayout llShareToWechatFriendCircle;
    @BindView(R.id.ll_share_with_link)
    LinearLayout llShareLink;
    @BindView(R.id.tv_invite_detail)
    TextView tvInviteDetail;

    @BindView(R.id.tv_share)
    TextView tv_share;

    /**
     * The three type values serve only as switch keys in onShareSuccess and shareToWeChat.
     */
    private static final int TYPE_WECHAT_FRIEND = 0;
    private static final int TYPE_WECHAT_FRIEND_CIRCLE = 1;
    private static final int TYPE_SHARE_LINK = 3;

    private String shareTitle;
    private String shareDesc;
    private String shareUrl;

    /**
     * Set by the clicked option just before the request and read in onShareSuccess; it starts as
     * the WeChat chat target.
     */
    private int tempType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        ButterKnife.bind(this);
        initToolBarWithBackAction(toolbar, "邀请好友");
        initActions();
    }

    /**
     * Creates a fresh presenter per click after initUserData, and that runs before the id, sign
     * and timestamp arguments at the call sites are evaluated.
     */
    private ShareToPresenter getShareToPresenter(){
        initUserData();
        return new ShareToPresenter(this);
    }

    public void initActions(){
        llShareToWechatFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempType = TYPE_WECHAT_FRIEND;
                showProgressDialog(InviteActivity.this,"提示","正在创建分享...");
                getShareToPresenter().shareTo(getRequestUserId(),getSign(),getTimeStamp());
            }
        });
        llShareToWechatFriendCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempType = TYPE_WECHAT_FRIEND_CIRCLE;
                showProgressDialog(InviteActivity.this,"提示","正在创建分享...");
                getShareToPresenter().shareTo(getRequestUserId(),getSign(),getTimeStamp());
            }
        });
        llShareLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempType = TYPE_SHARE_LINK;
                showProgressDialog(InviteActivity.this,"提示","正在创建分享...");
                getShareToPresenter().shareTo(getRequestUserId(),getSign(),getTimeStamp());
            }
        });
        tvInviteDetail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); //下划线
        tvInviteDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToWebView("活动说明","http://www.bikeshare.example/share/app/invite?ownerid="+getOwnerId());
            }
        });

        tv_share.setText(String.format("新人注册赠送5次免费骑行机会\n邀请好友，双方各得5次免费骑行机会"));
    }

    /**
     * Wraps the URL in a webpage object with the launcher icon as thumbnail; the current time in
     * milliseconds serves as the transaction id. The scene field picks a chat or moments.
     */
    private void shareToWeChat(int type,String url, String title, String desc){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher);
        msg.thumbData = WXShareUtil.bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        switch (type){
            case TYPE_WECHAT_FRIEND:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                BaseApplication.getWXApi().sendReq(req);
                break;
            case TYPE_WECHAT_FRIEND_CIRCLE:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                BaseApplication.getWXApi().sendReq(req);
                break;
            case TYPE_SHARE_LINK:
                shareLink();
                break;
            default:

                break;
        }
    }

    /**
     * Reads shareUrl, so it depends on onShareSuccess having set it first; the text joins the app
     * name and that URL.
     */
    private void shareLink(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,"分享给好友");
        sendIntent.putExtra(Intent.EXTRA_TEXT,"邀请你加入 "+getResources().getString(R.string.app_name)+" : "+shareUrl);


        // 设置弹出框标题
        sendIntent = Intent.createChooser(sendIntent, "分享");

        startActivity(sendIntent);
    }

    public void jumpToWebView(String title, String webUrl){
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("tool_bar_title",title);
        intent.putExtra("web_url",webUrl);
        startActivity(intent);
    }

    @Override
    public void onShareSuccess(ShareBean shareBean) {
        disMissDialog();

        // A returned share URL U becomes "U?ownerid=" followed by the owner id, the same query
        // form used by the detail link.
        shareUrl = shareBean.getShareDetail().getShareUrl()+"?ownerid="+getOwnerId();
        // The link share needs no title or description.
        if(tempType == TYPE_SHARE_LINK){
            shareLink();
        }else {
            shareTitle = shareBean.getShareDetail().getShareTitle();
            shareDesc = shareBean.getShareDetail().getShareDescription();
            shareToWeChat(tempType,shareUrl,shareTitle,shareDesc);
        }

    }

    @Override
    public void onShareError() {
        // On failure only the progress dialog is closed; no message is shown and nothing is
        // shared.
        disMissDialog();
    }
}
