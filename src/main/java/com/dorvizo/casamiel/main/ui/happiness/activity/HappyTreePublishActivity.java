/*
 * Screen for writing a happy-tree check-in post from photos and text, then either publishing it or
 * saving it as a draft. Callers open it through start, which puts any photos and text into extras
 * that initData loads into the photo grid and the editor. Confirm checks both fields and calls
 * postContent with type 0. Leaving with any input opens a dialog that either saves with type 1 or
 * discards the draft on the server. postContent uploads the photos first when there are any, then
 * passes the returned image list to submitContent, and the loadingDialog field is created, reused
 * and cleared along this path.
 */
package com.dorvizo.casamiel.main.ui.happiness.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.core.app.ActivityCompat;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.dorvizo.casamiel.MyApplication;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.dialog.HappyTreeAskSaveDialog;
import com.dorvizo.casamiel.main.modle.event.PublishSignInEvent;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.widget.EditTextWithScrollView;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import unnamed.ApiClient;
import unnamed.PermissionHelper;
import unnamed.SimpleApiCallback;
import unnamed.UploadCallback;

/**
 * 发布打卡内容
 */
public class HappyTreePublishActivity extends BaseActivity {

    /**
     * Request codes let onActivityResult tell a picker result from a preview result, so the two
     * values must differ.
     */
    private static final int REQUEST_PICK_PHOTO = 1;
    private static final int REQUEST_PREVIEW_PHOTO = 2;
    /**
     * Extras keys that start writes and initData reads back, so both sides must use the same
     * constants.
     */
    private static final String PHOTO_KEY = "keyphoto";
    private static final String CONTENT_KEY = "keycontent";

    private ImageButton backButton;  // 返回按钮
    private BGASortableNinePhotoLayout photoLayout;  // 图片选择
    private EditTextWithScrollView contentEditText;  // 文字编辑
    private Button confirmButton;  // 确定按钮

    /**
     * Overload without prefilled text; a null or empty list opens a blank screen.
     */
    public static void start(Context context, ArrayList<String> imageList) {
        start(context, imageList, null);
    }


    /**
     * The bundle is created only when needed, so with no photos and no text the activity starts
     * without one. For example, an empty list plus the text "hi" gives a bundle that holds only
     * CONTENT_KEY.
     */
    public static void start(Context context, ArrayList<String> imageList, String content) {
        Bundle bundle = null;
        // 是否携带图片
        if (imageList != null && !imageList.isEmpty()) {
            bundle = new Bundle();
            bundle.putStringArrayList(PHOTO_KEY, imageList);
        }
        // 是否携带文字
        if (content != null && !TextUtils.isEmpty(content)) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString(CONTENT_KEY, content);
        }
        if (bundle == null) {
            ActivityUtils.startActivity(context, HappyTreePublishActivity.class);
        } else {
            ActivityUtils.startActivityWithBundle(context, HappyTreePublishActivity.class, bundle);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_happy_tree_publish;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.gray_ffe;
    }

    /**
     * Returns false to turn off the base class's keyboard hiding on touch, so the keyboard stays
     * open while the user taps around the editor.
     */
    @Override
    protected boolean shouldHideKeyboardOnTouch() {
        return false;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        photoLayout = findViewById(R.id.snpl_add_photos);
        contentEditText = findViewById(R.id.et_content);
        confirmButton = findViewById(R.id.btn_confirm);
    }

    @Override
    protected void initData() {
        // Extras exist only when start had photos or text to pass, so a plain launch skips both
        // branches and leaves the grid and editor empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // 有携带图片，自动添加图片
            if (bundle.containsKey(PHOTO_KEY)) {
                ArrayList<String> imageList = bundle.getStringArrayList(PHOTO_KEY);
                if (imageList != null && !imageList.isEmpty()) {
                    // Prefilled paths go into the grid and are uploaded by postContent the same
                    // way as photos the user picks.
                    photoLayout.setData(imageList);
                }
            }
            // 有携带文字，自动添加文字内容
            if (bundle.containsKey(CONTENT_KEY)) {
                contentEditText.setText(bundle.getString(CONTENT_KEY, ""));
            }
        }
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // 关闭排序功能
        photoLayout.setSortable(false);
        // Sorting is turned off just above this call. The first override opens the picker through
        // choosePhotos, and another override starts the preview with the current list, the grid's
        // capacity and the clicked index.
        photoLayout.setDelegate(new BGASortableNinePhotoLayout.a() {
            @Override
            public void a(BGASortableNinePhotoLayout layout, View view, int i, ArrayList<String> images) {
                choosePhotos();
            }

            @Override
            public void a(BGASortableNinePhotoLayout layout, int fromPosition, int toPosition, ArrayList<String> images) {
                // 无排序功能
            }

            @Override
            public void a(BGASortableNinePhotoLayout layout, View view, int index, String imagePath, ArrayList<String> images) {
                // 点击叉叉删除
                photoLayout.a(index);
            }

            @Override
            public void b(BGASortableNinePhotoLayout layout, View view, int index, String model, ArrayList<String> images) {
                // 预览图片
                Intent intent = new BGAPhotoPickerPreviewActivity.a(getSelf())
                        .b(images)
                        .a(images)
                        .a(photoLayout.getMaxItemCount())
                        .b(index)
                        .a(false)
                        .a();
                // onActivityResult handles the preview result by replacing the grid data with the
                // list the preview returns.
                startActivityForResult(intent, REQUEST_PREVIEW_PHOTO);
            }
        });
    }

    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:  // 返回
                onBackPressed();
                break;
            case R.id.btn_confirm:  // 发表
                // Publishing needs both photos and text. The back button instead goes through
                // onBackPressed and its draft check.
                submitPublish();
                break;
        }
    }

    /**
     * 点击返回按钮和返回键，弹框询问是否保存草稿
     */
    private void showSaveDraftDialog() {
        // 询问是否保草稿
        HappyTreeAskSaveDialog.create(getSelf()).setListener(new HappyTreeAskSaveDialog.OnSaveDialogListener() {
            // Saving sends the current input as type 1 through postContent. The screen closes only
            // when submitContent succeeds, so a failed save leaves the input in place.
            @Override
            public void onConfirm(Dialog dialog) {
                // 点击保存草稿
                dialog.dismiss();
                saveDraft();
            }

            @Override
            public void onCancel(Dialog dialog) {
                // 点击不保存草稿
                dialog.dismiss();
                // The discard request closes the screen on its own, so this branch doesn't call
                // finish.
                clearDraft();
            }
        }).showWindow();
    }

    /**
     * 清空草稿
     */
    private void clearDraft() {
        // The screen closes from onFinish rather than onSuccess, and both result handlers are
        // empty, so a failed discard shows no message.
        ApiClient.getInstance().discardDraft(getSelf(), new SimpleApiCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // 不处理
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finishWithAnimation();
            }

            @Override
            public void onError(int code, String msg) {
                // 错误不处理
            }
        });
    }

    /**
     * 点击保存草稿按钮，保存草稿
     */
    private void saveDraft() {
        // 图片
        ArrayList<String> photos = photoLayout.getData();
        // 文字内容
        String content = contentEditText.getText().toString().trim();
        // Type 1 marks a draft. Unlike submitPublish, no field is required here, but onBackPressed
        // only reaches this point when at least one field is filled.
        postContent(photos, content, 1);
    }

    /**
     * 点击确定按钮
     */
    private void submitPublish() {
        // 图片
        ArrayList<String> photos = photoLayout.getData();
        // 文字内容
        String content = contentEditText.getText().toString().trim();
        // Text was trimmed above, so text made only of spaces counts as missing. Photos are
        // checked before text, so with both missing only the photo toast shows.
        if (photos == null || photos.isEmpty()) {
            AppUtils.showToast(getSelf(), "请选择图片");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            AppUtils.showToast(getSelf(), "请添加文字内容");
            return;
        }
        // Type 0 marks a real post, and submitContent checks that value before it notifies the
        // check-in list.
        postContent(photos, content, 0);
    }

    /**
     * 上传图片，成功后提交内容
     */
    private void postContent(ArrayList<String> photos, String content, int type) {
        // 发布内容
        Map<String, Object> params = new HashMap<>();
        // The upload callback captures params and adds imageList later, so the map must be built
        // before the upload starts.
        params.put("content", content);
        params.put("type", type);

        // With no photos the upload is skipped and imageList is sent as null. This only happens
        // for drafts, because submitPublish rejects a post with no photos.
        if (photos != null && !photos.isEmpty()) {
            // The dialog is created once. If it is already showing it is dismissed before show is
            // called again, so repeated submissions reuse one dialog instead of stacking new ones.
            if (loadingDialog == null) {
                loadingDialog = AppUtils.showLoading(getSelf(), "正在上传图片...");
            }
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog.show();
            // 上传图片并提交文章内容
            MyApplication.getInstance().getUploadManager().uploadImages(photos, new UploadCallback() {
                @Override
                public void onSuccess(ArrayList<String> images) {
                    // The dialog is dismissed and the field is set to null before submitting. The
                    // same cleanup in onFinish checks for null, so running both does no harm.
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        loadingDialog = null;
                    }
                    // 提交内容
                    params.put("imageList", images);
                    submitContent(params);
                }

                @Override
                public void onProgress(int currUpload, int index, int totalSize) {
                    if (loadingDialog != null) {
                        // Shows the current index over the total; for example, the second of three
                        // photos gives 2/3.
                        AppUtils.setLoadingMessage(loadingDialog, String.format("正在上传第%s/%s张图片", index, totalSize));
                    }
                }

                @Override
                public void onError(String msg) {
                    // Only a toast is shown. The screen and its input stay as they are, so
                    // submitting again repeats the whole upload.
                    AppUtils.showToast(getSelf(), "上传图片失败，请重试");
                }

                @Override
                public void onFinish() {
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        loadingDialog = null;
                    }
                }
            });
        } else {
            // 提交内容
            params.put("imageList", null);
            submitContent(params);
        }
    }

    /**
     * 提交内容
     */
    private void submitContent(Map<String, Object> params) {
        // On success the screen closes. On error the shared handler reports the code and message,
        // and the screen stays open with its input.
        ApiClient.getInstance().publishContent(getSelf(), params, new SimpleApiCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // 签到，通知列表刷新
                try {
                    // type is read back from the map as an Object and cast to int. The try block
                    // keeps a failed cast from skipping finishWithAnimation below.
                    if (params.containsKey("type")) {
                        int type = (int) params.get("type");
                        if (type == 0) {
                            // 发布了内容，刷新签到列表
                            EventBus.getDefault().post(new PublishSignInEvent(true));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finishWithAnimation();
            }

            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getSelf(), code, msg);
            }
        });
    }

    /**
     * 点击“添加照片”按钮，选择照片
     */
    private void choosePhotos() {
        // Both the storage and camera groups are requested because the picker can take new photos
        // and write them to external storage.
        List<String> lists = new ArrayList<>();
        Collections.addAll(lists, Permission.Group.STORAGE);
        Collections.addAll(lists, Permission.Group.CAMERA);
        PermissionHelper.request(getSelf(), new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions) {
                        // 拍照后照片的存放目录
                        File takePhotoDir = new File(Environment.getExternalStorageDirectory(),
                                "/DCIM/SampleShop/sampleshop/imgSave");

                        Intent photoPickerIntent = new BGAPhotoPickerActivity.IntentBuilder(getSelf())
                                .cameraFileDir(takePhotoDir)
                                .maxChooseCount(photoLayout.getMaxItemCount() - photoLayout.getItemCount())
                                .selectedPhotos((ArrayList<String>) null)
                                .pauseOnScroll(false)
                                .build();
                        startActivityForResult(photoPickerIntent, REQUEST_PICK_PHOTO);
                    }
                },
                lists.toArray(new String[]{}));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pick result is used only with RESULT_OK. The preview branch reads the returned list
        // whatever the result code is.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_PHOTO) {
            photoLayout.a(BGAPhotoPickerActivity.getSelectedPhotos(data));
        } else if (requestCode == REQUEST_PREVIEW_PHOTO) {
            photoLayout.setData(BGAPhotoPickerPreviewActivity.a(data));
        }
    }

    @Override
    public void onBackPressed() {
        // 图片
        ArrayList<String> photos = photoLayout.getData();
        // 文字内容
        String content = contentEditText.getText().toString().trim();

        // The dialog appears when there are photos or trimmed text. When both are empty the
        // default back action runs and no draft request is sent.
        if ((photos != null && !photos.isEmpty()) || !TextUtils.isEmpty(content)) {
            // 询问是否保草稿
            showSaveDraftDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void finishWithAnimation() {
        // Finishes after any shared-element transition, then applies the custom exit animation.
        ActivityCompat.finishAfterTransition(this);
        overridePendingTransition(R.anim.finish_in, R.anim.finish_out);
    }


}
