/*
 * Collects a bike-problem report and uploads it as a multipart request. The user picks problem
 * tags from a two-column grid, must enter a bike number, may add remarks, and may attach one
 * gallery picture, which is previewed at once while Luban compresses a copy in the background. On
 * submit, checkEmptyAndSend validates the input, adds the remark and the compressed image to the
 * shared MultipartBody.Builder, and hands the built body to FeedBackPresenter. It also passes the
 * joined tag ids, the bike number and the coordinates taken from the launching intent. The
 * presenter answers through onFeedBackSuccess, which closes the screen, or onFeedBackError, which
 * drops the builder so the next attempt starts over.
 */
package net.dorlazo.smartbike.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.dorlazo.smartbike.R;
import net.dorlazo.smartbike.adapter.FeedBackRVAdapter;
import net.dorlazo.smartbike.bean.FeedBackItemBean;
import net.dorlazo.smartbike.network.callBack.FeedBackCallBack;
import net.dorlazo.smartbike.network.presenter.FeedBackPresenter;
import net.dorlazo.smartbike.utils.AppUtils;
import net.dorlazo.smartbike.utils.UriToPathUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class FeedBackActivity extends BaseActivity implements FeedBackCallBack {

    @BindView(R.id.toolbar_feedback)
    Toolbar toolbar;
    @BindView(R.id.et_feedback_bike_number)
    EditText etBikeNumber;

    /**
     * Holds the form parts between submits; it is set to null after a picture is removed or a
     * submit fails, and checkEmptyAndSend recreates it when it is null.
     */
    private MultipartBody.Builder builder;
    @BindView(R.id.rv_feedback_tags)
    RecyclerView rvFeedBackTags;
    @BindView(R.id.iv_feed_picked_image)
    ImageView ivPickedImage;
    @BindView(R.id.btn_feedback_submit)
    Button btnSubmit;
    @BindView(R.id.rl_pick_images)
    RelativeLayout rlPickImages;
    @BindView(R.id.et_feedback_bike_remarks)
    EditText etRemarks;

    private FeedBackRVAdapter feedBackRVAdapter;
    private static final int GALLERY_REQUEST_CODE = 1000; // 相册选图标记

    private TextView tvPikeTip;
    private boolean isAddMore = false;
    private MaterialDialog dialog;
    /**
     * Set only by the compression callback, so it stays null until compression succeeds; only this
     * compressed file is attached, never the original.
     */
    private File tempImageFile = null;
    /**
     * Null until the first submit builds a body; it is also one of the four values checked to tell
     * whether the form is empty.
     */
    private RequestBody requestBody = null;

    private String longitude;//经度
    private String latitude;//纬度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        ButterKnife.bind(this);
        initToolBarWithBackAction(toolbar, getResources().getString(R.string.text_toolbar_feedback));
        getExtraInfo();
        setFeedBackItemData();
        initPickerView();
        initActions();
        // 必须带上这个,否则无法传输文件
        builder = new MultipartBody.Builder().setType(MediaType.parse("multipart/form-data"));
    }

    /**
     * Both coordinates are read only when the latitude extra is non-empty, so without it both stay
     * null and null is passed to the presenter.
     */
    private void getExtraInfo(){
        Intent intent = getIntent();
        if(!TextUtils.isEmpty(intent.getStringExtra("latitude"))){
            longitude = intent.getStringExtra("longitude");
            latitude =  intent.getStringExtra("latitude");

        }
    }

    /**
     * A new presenter is made on each call, after initUserData has run.
     */
    public FeedBackPresenter getPresenter() {
        initUserData();
        return new FeedBackPresenter(this);
    }

    public void initActions() {
        rlPickImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startImagePickActivity();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkEmptyAndSend();
            }
        });
    }

    private void startImagePickActivity(){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
        startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    /**
     * Tags, selected through the adapter, and a bike number are both required. Remarks and a
     * picture are optional.
     */
    private void checkEmptyAndSend(){
        String wrongIds = "";
        String ids = null;
        List<String> contentList = feedBackRVAdapter.getSelectedItemData();
        if(contentList.size() > 0){
            for(String content: contentList){
                // Each selected tag gets a trailing separator, so tags A and B give "A|B|" and the
                // substring below trims it to "A|B"; with no tags, ids stays null.
                wrongIds += content+"|";
            }
            ids = wrongIds.substring(0,wrongIds.length()-1);
            Log.v("params_id","================>"+ids);

        }

        // This branch is taken only when nothing at all was given; otherwise the bike number is
        // checked before the tags, so a missing number is reported first.
        if(ids == null && etBikeNumber.getText().toString().length() == 0 && etRemarks.getText().toString().length() == 0 && requestBody == null){
            Toast.makeText(getApplicationContext(),"请完善反馈信息后提交",Toast.LENGTH_SHORT).show();
        }else if(etBikeNumber.getText().toString().length() == 0){
            Toast.makeText(getApplicationContext(),"请填写车牌号码(必填)",Toast.LENGTH_SHORT).show();
        }else if(ids != null && ids.length() > 0){
            // The builder is null after the picture was removed or after a failed submit.
            if(builder == null) {
                builder = new MultipartBody.Builder().setType(MediaType.parse("multipart/form-data"));
            }

            if(etRemarks.getText().toString().length() > 0 ){
                builder.addFormDataPart("wrong_info", etRemarks.getText().toString());
            }else {
                // An empty remark is sent as "0" rather than omitted, so the wrong_info part is
                // always present.
                builder.addFormDataPart("wrong_info", "0");
            }

            // If compression has not finished or has failed, no image part is added and the report
            // is sent without it.
            if(tempImageFile != null){
                builder.addFormDataPart("wrong_img",tempImageFile.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), tempImageFile));
            }else {
                Log.v("tempImageFile","================>tempImageFile = null");
            }

            requestBody = builder.build();

            showProgressDialog(FeedBackActivity.this,"提示","正在上传反馈信息...");
            // getPresenter() is evaluated before its arguments, so initUserData runs before the
            // user id, sign and timestamp are read.
            getPresenter().doFeedBack(getRequestUserId(), getSign(), getTimeStamp(), ids, etBikeNumber.getText().toString(),
                requestBody,longitude,latitude);
            Log.v("feedCoords","lon:"+longitude+"   lat:"+latitude);

        }else {
            Toast.makeText(getApplicationContext(),"请选择反馈信息(必选)",Toast.LENGTH_SHORT).show();
        }
    }

    private void initPickerView() {
        tvPikeTip = rlPickImages.findViewById(R.id.tv_pick_photo_view);

        // Removing the picture clears the preview, the compressed file, the body and the builder,
        // and makes the pick area clickable again. That allows a new picture, because picking one
        // disables that area.
        ivPickedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(FeedBackActivity.this)
                        .title(getResources().getString(R.string.text_dialog_title))
                        .content(getResources().getString(R.string.text_dialog_confirm_delete_pic))
                        .negativeText(getResources().getString(R.string.text_negative))
                        .positiveText(getResources().getString(R.string.text_positive))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                AppUtils.releaseImageViewResouce(ivPickedImage);
                                ivPickedImage.setVisibility(View.GONE);
                                tempImageFile = null;
                                requestBody = null;
                                builder = null;
                                dialog.dismiss();
                                rlPickImages.setClickable(true);
                                tvPikeTip.setTextColor(getResources().getColor(R.color.theme_light_color));
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Builds one tag item per entry of the feedback_item string array. The click listener does
     * nothing; the selection is read later through getSelectedItemData.
     */
    public void setFeedBackItemData() {
        String[] feedbackContents = getResources().getStringArray(R.array.feedback_item);
        List<FeedBackItemBean> feedbackContentList = new ArrayList<>();
        for(String str: feedbackContents){
            feedbackContentList.add(new FeedBackItemBean(str));
        }

        feedBackRVAdapter = new FeedBackRVAdapter(this, feedbackContentList);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        rvFeedBackTags.setLayoutManager(layoutManager);
        rvFeedBackTags.setAdapter(feedBackRVAdapter);

        feedBackRVAdapter.setOnItemClickListener(new FeedBackRVAdapter.OnFeedBackItemClickListener() {
            @Override
            public void onItemClick(View view, String data, int position) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing intent leaves the current picture untouched.
        if(resultCode == RESULT_CANCELED || data == null){return;}
        // Only a successful result for the gallery request is handled; other codes fall through
        // without changing the state.
        switch (resultCode) {
            case RESULT_OK:
                if (data != null) {
                    switch (requestCode) {
                        case GALLERY_REQUEST_CODE:
                            // Disabling the pick area limits the report to one picture until the
                            // preview is tapped and removed.
                            rlPickImages.setClickable(false);
                            tvPikeTip.setTextColor(getResources().getColor(R.color.grey400));
                            ivPickedImage.setVisibility(View.VISIBLE);
                            // The preview loads straight from the content Uri, while compression
                            // needs a file, so the Uri is resolved to an absolute path below.
                            loadTempImage(data.getData());

                            String imagePath = UriToPathUtils.getFileAbsolutePath(this,data.getData());
                            File unCompressFile = new File(imagePath);
                            // Compression runs asynchronously; onSuccess stores the result in
                            // tempImageFile. onError leaves the field as it was, so the picture is
                            // previewed but not uploaded.
                            Luban.get(this)
                                    .load(unCompressFile)
                                    .putGear(Luban.THIRD_GEAR)
                                    .setCompressListener(new OnCompressListener() {
                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onSuccess(File file) {
                                            tempImageFile = file;
                                            Log.v("OnCompressListener","压缩成功");
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Log.v("OnCompressListener","压缩失败");
                                        }
                                    }).launch();

                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Skips the disk cache and the fade animation, and shows a 30% size thumbnail while the full
     * image loads.
     */
    private void loadTempImage(Uri path){
        Glide.with(getApplicationContext())
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .thumbnail(0.3f)
                .dontAnimate()
                .into(ivPickedImage);
    }


    @Override
    public void onFeedBackSuccess(ResponseBody feedBackCallBackBean) {
        disMissDialog();
        Toast.makeText(getApplicationContext(), "反馈成功!", Toast.LENGTH_SHORT).show();
        FeedBackActivity.this.finish();
        // The response body is read only for logging, after the screen has already been asked to
        // finish.
        try {
            Log.v("onFeedBackSuccess","-------------->"+feedBackCallBackBean.string());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFeedBackError() {
        disMissDialog();
        // The next submit starts from a new builder, so the parts are not sent twice.
        builder = null;
        Toast.makeText(getApplicationContext(), "反馈失败,请重试", Toast.LENGTH_SHORT).show();
    }


}
