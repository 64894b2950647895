/*
 * Lists the user's own check-in posts page by page, with pull-to-refresh and load-more, and lets
 * the post's creator delete it. Each refresh gesture sets isRefreshing, starts a RefreshTask and
 * sets isLoading. The task's onPostExecute runs on the main thread and either goes back to page
 * one through refreshList or loads the next page through loadPage. onDataLoaded replaces or adds
 * items and moves pageIndex forward only when a page has data, and resetLoadingState clears
 * isLoading when each request finishes. A delete runs only after a confirmation dialog, and a
 * photo preview only after a permission request. A successful delete posts PublishSignInEvent.
 */
package com.dorvizo.casamiel.main.ui.happiness.activity;

import android.Manifest;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.dialog.HappyTreeAskDeleteDialog;
import com.dorvizo.casamiel.main.modle.bean.happytree.SignInContentBean;
import com.dorvizo.casamiel.main.modle.event.PublishSignInEvent;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.happiness.adapter.MySignInContentAdapter;
import com.dorvizo.casamiel.main.ui.recycleview.SpaceItemDecoration;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import unnamed.ApiClient;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import unnamed.PermissionHelper;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import unnamed.SimpleApiCallback;

/**
 * 我的打卡
 */
public class MySignInActivity extends BaseActivity implements BGANinePhotoLayout.Delegate {

    /**
     * Page size sent with every list request.
     */
    private static final int PAGE_SIZE = 20;

    private ImageButton backButton;  // 返回按钮
    private View fakeStatusBar;  // 占位状态栏

    private SmartRefreshLayout refreshLayout;  // 下拉刷新
    private RecyclerView recyclerView;  // 内容列表
    private View emptyView;  // 空视图

    private MySignInContentAdapter adapter;  // 打卡记录适配器
    /**
     * 1-based page to request next. It moves forward only after a page that has items.
     */
    private long pageIndex = 1L;  // 当前请求页码
    /**
     * Tells RefreshTask and onDataLoaded whether results replace the list or add to it. It starts
     * as true so the first load replaces.
     */
    private boolean isRefreshing = true;  // 判断是加载还是下拉刷新
    /**
     * Set when a request starts and cleared in resetLoadingState, so any gesture made during a
     * request is ignored.
     */
    private boolean isLoading;  // 判断是否正在加载，防止重复请求

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // autoRefresh does nothing while refreshLayout is null, so it relies on initView having
        // run during super.onCreate.
        autoRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_sign_in;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        fakeStatusBar = findViewById(R.id.fake_status_bar);

        // init List
        refreshLayout = findViewById(R.id.mRefreshLayout);
        recyclerView = findViewById(R.id.mRecycleView);
        // 线性布局
        recyclerView.setLayoutManager(new LinearLayoutManager(getSelf()));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(5.0f), 1));

        // 空视图
        emptyView = getLayoutInflater().inflate(R.layout.item_empty_view, recyclerView, false);
        ((TextView) emptyView.findViewById(R.id.tv_no_msg)).setText("您还没有发布过打卡内容哦~");
        // The refresh link in the shared empty layout is hidden on this screen.
        emptyView.findViewById(R.id.tv_refresh).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        adapter = new MySignInContentAdapter(this);
        adapter.openLoadAnimation(3); // set Animation（动画效果）
        adapter.bindToRecyclerView(recyclerView); // bindToRecyclerView
        // The empty view takes the list's place whenever the adapter has no items, for example
        // when the first page comes back empty.
        adapter.setEmptyView(emptyView);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        // Both listeners call methods that check isLoading before starting work.
        refreshLayout.a((OnRefreshListener) this::onRefresh);
        refreshLayout.a((OnLoadMoreListener) this::onLoadMore);
        adapter.setOnItemChildClickListener(this::onItemChildClick);
    }

    /**
     * 下拉刷新
     */
    private void onRefresh(RefreshLayout refreshEvent) {
        // isLoading is set right after the task is queued. Because onPostExecute runs later on the
        // main thread, the flag is already set before the request is sent.
        if (!isLoading) {
            isRefreshing = true;
            new RefreshTask().execute();
            isLoading = true;
        }
    }

    /**
     * 加载更多
     */
    private void onLoadMore(RefreshLayout refreshEvent) {
        if (!isLoading) {
            isRefreshing = false;
            new RefreshTask().execute();
            isLoading = true;
        }
    }

    /**
     * 列表子控件点击
     */
    private void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {
        switch (view.getId()) {
            case R.id.tv_delete:  // 删除
                confirmDelete(i);
                break;
        }
    }

    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:  // 返回
                onBackPressed();
                break;
        }
    }

    /**
     * 点击删除，询问是否确定删除
     */
    private void confirmDelete(final int position) {
        HappyTreeAskDeleteDialog.create(getSelf()).setListener(new HappyTreeAskDeleteDialog.OnDeleteDialogListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                // 点击确定删除
                dialog.dismiss();
                // The item is looked up by the position captured when the dialog opened.
                deleteContent(position, (SignInContentBean) adapter.getItem(position));
            }

            @Override
            public void onCancel(Dialog dialog) {
                // 点击取消
                dialog.dismiss();
            }
        }).showWindow();
    }

    /**
     * 删除某个打卡内容
     */
    private void deleteContent(final int position, SignInContentBean bean) {
        // A missing item or a post made by someone else returns here with no request and no
        // message.
        if (bean == null || !bean.isCreater()) {
            // 仅创造者才能删除
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("contentId", bean.getContentId());
        ApiClient.getInstance().deleteSignInContent(getSelf(), params, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getSelf(), code, msg);
            }

            @Override
            public void onSuccess(String s) {
                AppUtils.showToast(MySignInActivity.this.getSelf(), "删除成功");
                // delete
                adapter.remove(position);
                // 删除的签到，刷新签到列表
                EventBus.getDefault().post(new PublishSignInEvent(true));
            }
        });
    }

    /**
     * 从第一页重新加载数据
     */
    public void refreshList() {
        // Goes back to page 1 and sets isRefreshing so onDataLoaded replaces the items. The
        // adapter's animation count is reset before the load.
        pageIndex = 1L;  // 重置下标
        isRefreshing = true;
        if (adapter != null) {
            // 重置动画
            adapter.setNotDoAnimationCount(-1);
        }
        loadPage();
    }

    /**
     * 进入页面时触发 refreshLayout 刷新
     */
    private void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.h();
        }
    }

    /**
     * 恢复加载状态
     */
    private void resetLoadingState() {
        // Called from loadPage's onFinish. It clears the guard so the next gesture can start a
        // request.
        this.isLoading = false;
        this.refreshLayout.c();
        this.refreshLayout.d();
    }


    /**
     * Does no background work. It only moves the load into onPostExecute, which runs on the main
     * thread after the gesture callback returns.
     */
    private class RefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            // refreshList resets pageIndex before loading, while the load-more path requests the
            // current pageIndex.
            if (isRefreshing) {
                // 刷新动画
                refreshList();
            } else {
                // 直接调用刷新接口
                loadPage();
            }
            super.onPostExecute(strings);
        }
    }

    private void loadPage() {
        Map<String, Object> params = new HashMap<>();
        // pageIndex is read when the request is built and moves forward only in onDataLoaded.
        params.put("pageIndex", pageIndex);
        params.put("pageSize", PAGE_SIZE);
        ApiClient.getInstance().fetchSignInList(getSelf(), params, new SimpleApiCallback<List<SignInContentBean>>() {
            @Override
            public void onSuccess(List<SignInContentBean> list) {
                onDataLoaded(list);
            }

            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(MySignInActivity.this.getSelf(), code, msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // 恢复加载状态
                resetLoadingState();
            }
        });
    }

    /**
     * 绘制进列表
     */
    private void onDataLoaded(List<SignInContentBean> list) {
        // A null list is treated as an empty page.
        final int count = list == null ? 0 : list.size();
        if (count > 0) {
            if (isRefreshing) {
                adapter.setNewData(list);
            } else {
                // 加载更多，添加数据
                adapter.addData(list);
            }
            // For example, after page 1 returns 20 items, pageIndex becomes 2 for the next
            // load-more. An empty page leaves it unchanged.
            pageIndex += 1;
        } else {
            // An empty refresh leaves the current items in place, because setNewData is not
            // called.
            if (!isRefreshing) {
                // 加载更多时没有数据
                refreshLayout.f();
            }
        }
    }

    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int i, String s, List<String> list) {
        // 点击小图
        previewPhotos(ninePhotoLayout);
    }

    @Override
    public void onClickExpand(BGANinePhotoLayout ninePhotoLayout, View view, int i, String s, List<String> list) {
        // 点击展开按钮，
        ninePhotoLayout.setIsExpand(true);
        ninePhotoLayout.flushItems();
    }

    private void previewPhotos(final BGANinePhotoLayout ninePhotoLayout) {
        if (ninePhotoLayout == null) {
            return;
        }

        // Storage read and write are requested because the preview can save images to the folder
        // below.
        PermissionHelper.request(getSelf(), new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions) {
                        // 图片保存目录
                        File takePhotoDir = new File(Environment.getExternalStorageDirectory(),
                                "/DCIM/SampleShop/sampleshop/imgSave");

                        BGAPhotoPreviewActivity.IntentBuilder builder = new BGAPhotoPreviewActivity.IntentBuilder(getSelf())
                                .saveImgDir(takePhotoDir);
                        // A single-photo item previews only the clicked photo. A multi-photo item
                        // passes the whole list and starts at the clicked index.
                        if (ninePhotoLayout.getItemCount() == 1) { // 预览单张图片
                            builder.previewPhoto(ninePhotoLayout.getCurrentClickItem());
                        } else if (ninePhotoLayout.getItemCount() > 1) { // 预览多张图片
                            builder
                                    .previewPhotos(ninePhotoLayout.getData()) // 所有图片
                                    .currentPosition(ninePhotoLayout.getCurrentClickItemPosition()); // 当前预览图片的索引
                        }
                        startActivity(builder.build());
                    }
                },
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    protected void initImmersionBar() {
        // Makes the status bar transparent with dark icons and uses fakeStatusBar as the space
        // under it, which is why initView looks that view up.
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarColor(getStatusBarColor())
                .navigationBarColor(getNavigationBarColor())
                .statusBarDarkFont(true)
                .navigationBarDarkIcon(true)
                .autoDarkModeEnable(true)
                .statusBarView(fakeStatusBar)
                .addTag(logTag)
                .init();
    }
}
