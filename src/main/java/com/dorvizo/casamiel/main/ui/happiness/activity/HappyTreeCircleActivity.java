/*
 * Shows a paged feed of happiness-tree sign-in posts under a header with sign-in and
 * sign-in-record buttons. From this feed the user can like a post, delete their own posts, preview
 * photos and start the sign-in flow, which checks qualification, asks for a nickname when none is
 * set, and then resumes a draft or picks photos before opening the publish page. Pull-to-refresh
 * and load-more both go through SignInLoadTask to refreshSignInList or loadSignInList, then
 * getSignInContentList, then onSignInListLoaded, which fills signInList (the list the adapter was
 * built on), then finishLoading. initView must run before initData, and initData before
 * initListener, because each uses views or the adapter that the previous step assigns. EventBus
 * events reload the feed after a publish and raise the nickname prompt.
 */
package com.dorvizo.casamiel.main.ui.happiness.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.dialog.HappyTreeAskDeleteDialog;
import com.dorvizo.casamiel.main.dialog.HappyTreeEditNickDialog;
import com.dorvizo.casamiel.main.modle.bean.happytree.HappyTreeUserInfoBean;
import com.dorvizo.casamiel.main.modle.bean.happytree.SignInContentBean;
import com.dorvizo.casamiel.main.modle.event.HappinessTreeUserInfoEvent;
import com.dorvizo.casamiel.main.modle.event.PublishSignInEvent;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.happiness.adapter.SignInContentAdapter;
import com.dorvizo.casamiel.main.ui.recycleview.SpaceItemDecoration;
import com.dorvizo.casamiel.utils.ActivityStack;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiClient;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import unnamed.PermissionHelper;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import unnamed.SimpleApiCallback;

/**
 * - 欢乐树打卡列表
 */
public class HappyTreeCircleActivity extends BaseActivity implements BGANinePhotoLayout.Delegate {

    /**
     * Request code that onActivityResult matches to tell the photo-picker result apart from other
     * results.
     */
    private static final int REQUEST_PICK_PHOTO = 1;
    /**
     * Sent as pageSize with every feed request; each non-empty page moves pageIndex forward by
     * one.
     */
    private static final int PAGE_SIZE = 20;

    private ImageButton backButton;
    private TextView myHappyTreeButton;
    private SmartRefreshLayout refreshLayout;
    /** 是否正在加载数据 */
    private boolean isLoading;
    private RecyclerView recyclerView;
    /** 滚动的阈值 */
    private float touchSlop;
    private SignInContentAdapter adapter;
    /** 打卡列表数据 */
    private List<SignInContentBean> signInList;
    /** 当前页码 */
    private long pageIndex = 1;
    /** 是否是刷新 */
    private boolean isRefresh = true;
    /**
     * Inflated in initView with recyclerView as parent but not attached, so that initData can add
     * it as the adapter header.
     */
    private View headerView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_happy_tree_circle;
    }

    @Override
    protected int getEventBusMode() {
        //使用EventBus，需要返回订阅的方式
        return 1;
    }

    @Override
    protected boolean isFitsSystemWindows() {
        return false;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetches the happiness-tree user info when the page opens, before the first automatic
        // feed refresh.
        AppCommon.syncHappinessTree(getSelf(), true, false);
        // autoRefresh does nothing when refreshLayout has not been assigned.
        autoRefresh();
    }

    @Override
    protected void initView() {
        //标题栏返回键
        backButton = findViewById(R.id.ib_back);
        //我的欢乐树
        myHappyTreeButton = findViewById(R.id.tv_my_happy_tree);
        //刷新控件
        refreshLayout = findViewById(R.id.mRefreshLayout);
        //数据列表
        recyclerView = findViewById(R.id.mRecycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getSelf()));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(5.0F), 1));
        // The sign-in buttons live in this header, so their listeners are set here rather than in
        // initListener.
        headerView = getLayoutInflater().inflate(R.layout.layout_happiness_tree_header, recyclerView, false);
        headerView.findViewById(R.id.btn_daka).setOnClickListener(this::onSignInClick);
        headerView.findViewById(R.id.btn_dakajilu).setOnClickListener(this::onSignInRecordClick);
    }

    /** 签到 */
    private void onSignInClick(View view) {
        startSignIn();
    }
    /** 签到记录 */
    private void onSignInRecordClick(View view) {
        openSignInRecord();
    }

    @Override
    protected void initData() {
        //打卡列表
        signInList = new ArrayList<>();
        // The adapter keeps a reference to signInList, so onSignInListLoaded changes that list in
        // place and then notifies the adapter, and never replaces it.
        adapter = new SignInContentAdapter(signInList, this);
        adapter.openLoadAnimation(3);
        adapter.bindToRecyclerView(recyclerView);
        adapter.addHeaderView(headerView);
        //获取在判断RecyclerView滑动时候的阈值
        touchSlop = ViewConfiguration.get(getSelf()).getScaledTouchSlop();
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        myHappyTreeButton.setOnClickListener(this);
        //监听列表的滚动事件
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Hides the back button when the list scrolls up by more than touchSlop and shows it
            // on an equally large downward scroll. Smaller moves change nothing: with touchSlop 24
            // and dy 10, the button stays as it is.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //当列表向上滑动时则隐藏返回键
                if (dy > 0 && Math.abs(dy) > touchSlop) {
                    if (backButton != null) {
                        backButton.setVisibility(View.GONE);
                    }
                } else if (dy < 0 && Math.abs(dy) > touchSlop) {
                    //当列表向下滑动时则显示返回键
                    if (backButton != null) {
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        //刷新和加载更多
        refreshLayout.a((OnRefreshListener) this::onRefresh);
        // Both listeners check isLoading, so a refresh and a load-more never run at the same time;
        // finishLoading clears the flag.
        refreshLayout.a((OnLoadMoreListener) this::onLoadMore);
        //数据项事件
        adapter.setOnItemChildClickListener((adapter, view, position) -> onItemChildClick(adapter, view, position));
    }

    /**
     * isRefresh is set before the task runs, because SignInLoadTask reads it in onPostExecute to
     * choose between reloading from page 1 and appending the next page.
     */
    private void onRefresh(RefreshLayout event) {
        if (!isLoading) {
            isRefresh = true;
            new SignInLoadTask().execute();
            isLoading = true;
        }
    }

    /**
     * Keeps pageIndex as it is, so the request asks for the page after the last one that returned
     * data.
     */
    private void onLoadMore(RefreshLayout event) {
        if (!isLoading) {
            isRefresh = false;
            new SignInLoadTask().execute();
            isLoading = true;
        }
    }
    /** 数据项子控件事件 */
    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            //点赞
            case R.id.rl_star:
                // Liking is handled only for items that have not been liked yet; starSignIn
                // ignores items whose isStar is already 1.
                starSignIn(position, (SignInContentBean) this.adapter.getItem(position));
                break;
            //删除
            case R.id.tv_delete:
                confirmDeleteSignIn(position);
                break;
            default:
                break;
        }
    }
    /** 确认删除打卡记录 */
    private void confirmDeleteSignIn(final int position) {
        // Deletion waits until the user confirms in the dialog.
        HappyTreeAskDeleteDialog.create(getSelf()).setListener(new HappyTreeAskDeleteDialog.OnDeleteDialogListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                // The item is looked up again when the user confirms, at the position captured
                // when the dialog was opened.
                deleteSignIn(position, (SignInContentBean) HappyTreeCircleActivity.this.adapter.getItem(position));
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        }).showWindow();
    }
    /** 删除打卡记录 */
    private void deleteSignIn(final int position, SignInContentBean bean) {
        // Only the creator's own posts are sent for deletion; for anyone else, and for a null
        // item, nothing happens.
        if (bean == null || !bean.isCreater()) {
            return;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("contentId", bean.getContentId());
        ApiClient.getInstance().deleteSignInContent(getSelf(), paramsMap, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getSelf(), code, msg);
            }

            @Override
            public void onSuccess(String data) {
                AppUtils.showToast(getSelf(), "删除成功");
                // Removes only the local row at the captured position; the feed is not reloaded.
                adapter.remove(position);
            }
        });
    }
    /** 点赞 */
    private void starSignIn(final int position, SignInContentBean bean) {
        //已点赞则不再提交
        if (bean == null || bean.getIsStar() == 1) {
            return;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("contentId", bean.getContentId());
        // type is sent as the fixed value 0 with the content id.
        paramsMap.put("type", 0);
        ApiClient.getInstance().starSignInContent(getSelf(), paramsMap, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getSelf(), code, msg);
            }

            @Override
            public void onSuccess(String data) {
                // On success the item is reread at the position, marked as liked, and its count
                // raised by one, so 4 likes become 5. The whole list is then redrawn.
                SignInContentBean item = (SignInContentBean) adapter.getItem(position);
                if (item != null) {
                    item.setIsStar(1);
                    //点赞数+1
                    item.setStarTimes(item.getStarTimes() + 1);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onSingleClick(View view) {
        // Handles the ids of the two views that initListener registers with this activity.
        switch (view.getId()) {
            //返回
            case R.id.ib_back:
                onBackPressed();
                break;
            //我的欢乐树
            case R.id.tv_my_happy_tree:
                // Fetches the latest user info first; a null result means the user is not
                // qualified and gets a toast instead of the tree page.
                AppCommon.syncHappinessTree(getSelf(), true, new SimpleApiCallback<HappyTreeUserInfoBean>() {
                    @Override
                    public void onError(int code, String msg) {
                        AppUtils.handleErrorCode(getSelf(), code, msg);
                    }

                    @Override
                    public void onSuccess(HappyTreeUserInfoBean data) {
                       if (data == null) {
                            AppUtils.showToast(getSelf(), "对不起，您暂未获得资格，可为前往门店开通");
                       } else {
                            //打开欢乐树详情
                            openHappyTreePage(data);
                       }
                    }
                });
                break;
            default:
                break;
        }
    }

    // ================================我要打卡================================

    /** 我要打卡按钮 */
    private void startSignIn() {
        // Decides the sign-in path from fresh user info: null means not qualified, an empty
        // nickname opens the nickname dialog, and anything else goes to handleUserStatus.
        AppCommon.syncHappinessTree(getSelf(), true, new SimpleApiCallback<HappyTreeUserInfoBean>() {
            @Override
            public void onSuccess(HappyTreeUserInfoBean data) {
                if (data == null) {
                    AppUtils.showToast(getSelf(), "对不起，您暂未获得资格，可前往门店开通");
                } else if (TextUtils.isEmpty(data.getNickName())) {
                    //若无昵称则需要输入昵称
                    showNicknameDialog();
                } else {
                    //有昵称则直接跳转
                    handleUserStatus(data);
                }
            }

            // Errors from this request are ignored, so a failed check just does nothing.
            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    /** 打开签到记录 */
    private void openSignInRecord() {
        // A user who is not logged in gets the login prompt instead of the record page.
        if (!AppCommon.isLoggedIn(getSelf())) {
            AppCommon.showNotLoggedInDialog(getSelf());
            return;
        }
        ActivityUtils.startActivity(getSelf(), MySignInActivity.class);
    }

    /** 打开欢乐树详情页 */
    private void openHappyTreePage(HappyTreeUserInfoBean data) {
        if (data == null) {
            return;
        }
        // Only the null check uses data; the detail page opens without any extras.
        ActivityUtils.startActivity(getSelf(), HappyTreeActivity.class);
    }

    // ================================公共方法================================

    /** 外部调用刷新 */
    public void refreshSignInList() {
        // Restarts from page 1, and isRefresh makes onSignInListLoaded clear the old items before
        // adding new ones.
        pageIndex = 1;
        isRefresh = true;
        //下拉加载不用播放动画刷新
        if (adapter != null) {
            adapter.setNotDoAnimationCount(-1);
        }
        loadSignInList();
    }

    /** 自动刷新 */
    private void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.h();
        }
    }

    /** 完成刷新加载更多 */
    private void finishLoading() {
        // Clears isLoading so the next refresh or load-more is accepted; called from onFinish
        // after both success and error.
        isLoading = false;
        refreshLayout.c();
        refreshLayout.d();
    }
    /** 加载打卡数据列表 */
    private void loadSignInList() {
        // pageIndex goes into the request as it stands now; it only advances in onSignInListLoaded
        // after a non-empty page.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("pageIndex", pageIndex);
        paramsMap.put("pageSize", PAGE_SIZE);
        ApiClient.getInstance().getSignInContentList(getSelf(), paramsMap, new SimpleApiCallback<List<SignInContentBean>>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getSelf(), code, msg);
            }

            @Override
            public void onSuccess(List<SignInContentBean> data) {
                onSignInListLoaded(data);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finishLoading();
            }
        });
    }
    /** 打卡数据列表加载成功 */
    private void onSignInListLoaded(List<SignInContentBean> data) {
        // A refresh clears the list even when the response is empty, so an empty first page leaves
        // the feed empty.
        if (isRefresh) {
            signInList.clear();
        }
        // An empty or null page on load-more calls f() on refreshLayout and does not advance
        // pageIndex; on refresh it does nothing beyond the clear.
        if (data == null || data.isEmpty()) {
            if (!isRefresh) {
                refreshLayout.f();
            }
        } else {
            signInList.addAll(data);
            // After a refresh that returns 20 items, pageIndex goes from 1 to 2, so the next
            // load-more requests page 2.
            pageIndex ++;
        }
        adapter.notifyDataSetChanged();
    }

    /** 根据用户状态处理操作 */
    private void handleUserStatus(HappyTreeUserInfoBean data) {
        if (data == null) {
            return;
        }
        // Status 0 goes on to publishing, status 1 gets a blacklist toast, and any other status
        // does nothing.
        switch (data.getStatus()) {
            case 0:
                // A failed draft lookup falls back to picking photos, the same as having no draft.
                ApiClient.getInstance().getSignInDraft(getSelf(), new SimpleApiCallback<SignInContentBean>() {
                    @Override
                    public void onError(int code, String msg) {
                        //查询失败，进入选择照片
                        pickImages();
                    }

                    // A draft counts as empty when it has no images and no text; only a draft with
                    // at least one of these is reopened in the publish page, with a copy of its
                    // image list.
                    @Override
                    public void onSuccess(SignInContentBean data) {
                        //查到草稿，则带上草稿信息
                        if (data == null || ((data.getImageList() == null || data.getImageList().isEmpty()) && TextUtils.isEmpty(data.getContent()))) {
                            pickImages();
                        } else {
                            HappyTreePublishActivity.start(getSelf(), data.getImageList() != null ? new ArrayList<>(data.getImageList()) : new ArrayList<>(), data.getContent());
                        }
                    }
                });
                break;
            //被拉黑
            case 1:
                AppUtils.showToast(getSelf(), "对不起，您已被加入黑名单");
                break;
            default:
                break;
        }
    }

    /** 选择照片 */
    private void pickImages() {
        // Asks for the storage and camera permission groups together; the picker only opens once
        // they are granted.
        List<String> pms = new ArrayList<>();
        Collections.addAll(pms, Permission.Group.STORAGE);
        Collections.addAll(pms, Permission.Group.CAMERA);
        PermissionHelper.requestPermissions(getSelf(), new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions) {
                // Photos taken with the camera from inside the picker are saved in this folder
                // under external storage.
                File saveOutFile = new File(Environment.getExternalStorageDirectory(), "/DCIM/CasaMiel/casamiel/imgSave");
                Intent intent = new BGAPhotoPickerActivity.IntentBuilder(getSelf())
                        .cameraFileDir(saveOutFile)
                        //最多选择量
                        .maxChooseCount(9)
                        //已选中的图片
                        .selectedPhotos(null)
                        //滚动时是否暂停加载图片
                        .pauseOnScroll(false)
                        .build();
                // The chosen photos come back in onActivityResult under REQUEST_PICK_PHOTO; at
                // most 9 can be chosen.
                startActivityForResult(intent, REQUEST_PICK_PHOTO);
            }
        }, pms.toArray(new String[pms.size()]));
    }

    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        previewImages(ninePhotoLayout);
    }

    @Override
    public void onClickExpand(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        // Expands the nine-photo grid in place so that it shows all of its items.
        ninePhotoLayout.setIsExpand(true);
        ninePhotoLayout.flushItems();
    }

    /** 预览图片 */
    private void previewImages(BGANinePhotoLayout ninePhotoLayout) {
        if (ninePhotoLayout == null) {
            return;
        }
        PermissionHelper.requestPermissions(getSelf(), new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions) {
                File saveOutFile = new File(Environment.getExternalStorageDirectory(), "/DCIM/CasaMiel/casamiel/imgSave");
                BGAPhotoPreviewActivity.IntentBuilder builder = new BGAPhotoPreviewActivity.IntentBuilder(getSelf())
                        .saveImgDir(saveOutFile);
                // One item is previewed alone; several are previewed as a set, opened at the
                // clicked position. With zero items the builder carries only the save folder.
                if (ninePhotoLayout.getItemCount() == 1) {
                    // 预览单张图片
                    builder.previewPhoto(ninePhotoLayout.getCurrentClickItem());
                } else if (ninePhotoLayout.getItemCount() > 1) {
                    //预览多张图片
                    builder.previewPhotos(ninePhotoLayout.getData())
                            .currentPosition(ninePhotoLayout.getCurrentClickItemPosition());
                }
                startActivity(builder.build());
            }
        }, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    // ================================EventBus回调方法================================

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHappinessTreeUserInfoEvent(HappinessTreeUserInfoEvent event) {
        // Reads the cached user info rather than data from the event, and shows the nickname
        // dialog only when this activity is on top of the stack.
        HappyTreeUserInfoBean bean = AppCommon.getHappinessTreeUserInfo(getSelf());
        if (bean != null && TextUtils.isEmpty(bean.getNickName())
                && ActivityStack.getInstance().isTopActivity(getSelf())) {
            showNicknameDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublishSignInEvent(PublishSignInEvent event) {
        // Reloads the feed after a new sign-in is published.
        autoRefresh();
    }

    /** 显示输入昵称弹窗 */
    private void showNicknameDialog() {
        // The confirm lambda captures nickDialog so that onNicknameConfirmed can dismiss it.
        HappyTreeEditNickDialog nickDialog = HappyTreeEditNickDialog.create(getSelf());
        nickDialog.setListener(text -> onNicknameConfirmed(nickDialog, text)).showWindow();
    }
    /** 当输入昵称完成时触发 */
    private void onNicknameConfirmed(HappyTreeEditNickDialog dialog, String text) {
        dialog.dismiss();
        submitNickname(text);
    }
    /** 提交昵称 */
    private void submitNickname(String text) {
        //昵称为空判断
        if (TextUtils.isEmpty(text)) {
            AppUtils.showToast(getSelf(), "请填写昵称");
            return;
        }
        // An empty nickname is rejected with a toast before any request is sent.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("nickName", text);
        // On success the user info is fetched again so the cached data holds the new nickname.
        ApiClient.getInstance().addNickName(getSelf(), paramsMap, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getSelf(), code, msg);
            }

            @Override
            public void onSuccess(String data) {
                AppUtils.showToast(getSelf(), "添加昵称成功");
                //成功后重新拉取欢乐树信息
                AppCommon.syncHappinessTree(getSelf(), true);
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择照片返回
        if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_PHOTO) {
            // Handles only a successful result for REQUEST_PICK_PHOTO; an empty or null selection
            // opens nothing.
            ArrayList<String> selectedImages = BGAPhotoPickerActivity.getSelectedPhotos(data);
            if (selectedImages == null || selectedImages.isEmpty()) {
                return;
            }
            HappyTreePublishActivity.start(getSelf(), selectedImages);
        }
    }

    // ================================Inner================================

    private class SignInLoadTask extends AsyncTask<Void, Void, String[]> {

        /**
         * Does no background work and returns null; the task only moves the load into
         * onPostExecute on the main thread.
         */
        @Override
        protected String[] doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            // isRefresh, set by onRefresh or onLoadMore just before execute, chooses between a
            // full reload and the next page.
            if (isRefresh) {
                refreshSignInList();
            } else {
                loadSignInList();
            }
            super.onPostExecute(strings);
        }
    }
}
