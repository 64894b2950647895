/*
 * Previews the coupons in a coupon package. A list shows the coupon entries, a header shows the
 * total sheet count, and the action buttons change with the order type. Data comes from the
 * constructor or from updateData, and both paths go through refreshData. onDismiss resets
 * everything to null, so the next display is empty unless updateData is called again. Confirm and
 * exchange clicks are forwarded with the current key and package to the OnPreviewClickListener,
 * while the close icon calls H().
 */
package com.dorvizo.casamiel.main.popupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.CouponPackageBean;
import com.dorvizo.casamiel.main.modle.bean.my.CouponPackageInfoBean;
import com.dorvizo.casamiel.main.popupwindow.adapter.PreviewCouponAdapter;
import com.dorvizo.casamiel.main.ui.recycleview.SpaceItemDecoration;
import com.dorvizo.casamiel.utils.AnimUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.LogUtils;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

/**
 * 预览卡券弹窗
 */
public class PreviewCouponPopup extends BasePopupWindow implements View.OnClickListener {

    // ==================== 构造方法 ====================

    public PreviewCouponPopup(Context context) {
        // With null key and package, the popup opens with an empty list, a total of 0, and only
        // the receive button.
        this(context, null, null);
    }

    public PreviewCouponPopup(Context context, String couponKey,
                              CouponPackageInfoBean packageInfo) {
        super(context);
        this.couponKey = couponKey;
        // These are assigned before setupAdapter because setupAdapter calls refreshData, which
        // reads packageInfo.
        this.packageInfo = packageInfo;

        k(Gravity.CENTER);
        j(false);

        // Views are looked up first, then the adapter is bound and filled, and only then are the
        // click listeners attached to the looked-up views.
        initViews();
        setupAdapter();
        bindClicks();
    }

    // ==================== 生命周期方法 ====================

    @Override
    public View a() {
        return e(R.layout.pop_preview_coupon);
    }

    @Override
    protected Animation b() {
        return AnimUtils.createShowAnimation();
    }

    @Override
    protected Animation c() {
        return AnimUtils.createDismissAnimation();
    }

    // ==================== 数据更新方法 ====================

    /**
     * 更新数据
     */
    public void updateData(String couponKey, CouponPackageInfoBean packageInfo) {
        this.couponKey = couponKey;
        this.packageInfo = packageInfo;
        refreshData();
    }

    // ==================== 初始化方法 ====================

    /**
     * 初始化视图
     */
    private void initViews() {
        closeButton = (ImageView) f(R.id.iv_close);
        totalSheetText = (TextView) f(R.id.tv_total_sheet);
        confirmText = (TextView) f(R.id.tv_confirm);
        exchangeText = (TextView) f(R.id.tv_exchange);
        recyclerView = (RecyclerView) f(R.id.mRecycleView);

        // 设置RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Spaces the rows 10dp apart, converted to pixels.
        recyclerView.addItemDecoration(new SpaceItemDecoration(
                DensityUtils.dp2px(10.0F),
                1));
    }

    /**
     * 设置适配器
     */
    private void setupAdapter() {
        couponAdapter = new PreviewCouponAdapter();
        couponAdapter.bindToRecyclerView(recyclerView);

        // Fills the list right away from the data given to the constructor.
        refreshData();
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // A null package produces a null list, which is still handed to the adapter.
        List<CouponPackageBean> couponList = packageInfo == null ?
                null : packageInfo.getCouponList();
        couponAdapter.setNewData(couponList);

        // 更新总张数
        int totalSheets = countCoupons(couponAdapter.getData());
        // The total is counted from the adapter's data after setNewData. Entries with nums 2 and
        // 3, for example, show "5".
        totalSheetText.setText(String.format(
                getContext().getResources().getString(R.string.total_sheet),
                String.valueOf(totalSheets)));

        // 更新按钮显示
        int orderType = packageInfo == null ? 1 : packageInfo.getOrderType();
        // Only orderType 2 shows both buttons, with confirm reading "picked up in store" and
        // exchange reading "mail to home". Any other value, including the default 1 when there is
        // no package, hides exchange and sets confirm to "receive".
        if (orderType != 2) {
            exchangeText.setVisibility(View.GONE);
            confirmText.setText(getContext().getResources().getString(R.string.receive));
        } else {
            exchangeText.setVisibility(View.VISIBLE);
            confirmText.setText(getContext().getResources().getString(R.string.picked_up_in_store));
            exchangeText.setText(getContext().getResources().getString(R.string.mail_to_home));
        }
    }

    /**
     * 统计卡券总张数
     */
    private int countCoupons(List<CouponPackageBean> couponList) {
        int total = 0;
        if (couponList != null) {
            for (CouponPackageBean item : couponList) {
                // Each entry adds its getNums count, not one, so the total counts sheets rather
                // than list rows.
                total += item.getNums();
            }
        }
        return total;
    }

    /**
     * 绑定点击事件
     */
    private void bindClicks() {
        closeButton.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        exchangeText.setOnClickListener(this);
    }

    // ==================== Click事件处理 ====================

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            H();
        } else if (id == R.id.tv_confirm) {
            // Both buttons go to the same listener; the view argument tells confirm and exchange
            // apart.
            dispatchClick(confirmText);
        } else if (id == R.id.tv_exchange) {
            dispatchClick(exchangeText);
        }
    }

    // ==================== 工具方法 ====================

    /**
     * 重置数据
     */
    private void reset() {
        LogUtils.debug(TAG, "重置数据");
        // Called from onDismiss. Clearing both fields empties the list and makes any later click
        // report null instead of the previous package.
        couponKey = null;
        packageInfo = null;
        refreshData();
    }

    /**
     * 分发点击事件
     */
    private void dispatchClick(View view) {
        if (listener != null) {
            // The key and package may both be null after a reset or when the popup was built
            // without data.
            listener.onPreviewClick(this, view, couponKey, packageInfo);
        }
    }

    // ==================== 设置监听器 ====================

    public void setOnPreviewClickListener(OnPreviewClickListener listener) {
        this.listener = listener;
    }

    // ==================== 生命周期回调 ====================

    @Override
    public void onDismiss() {
        super.onDismiss();
        // The superclass dismiss handling runs first, then the popup's own data is reset.
        reset();
    }

    // ==================== 成员变量 ====================

    private ImageView closeButton;
    private TextView totalSheetText;
    private TextView confirmText;
    private TextView exchangeText;
    private RecyclerView recyclerView;

    private String TAG = getClass().getSimpleName();

    // 数据变量
    private PreviewCouponAdapter couponAdapter;
    /**
     * The popup never reads this key itself; it only passes it back to the listener.
     */
    private String couponKey;
    private CouponPackageInfoBean packageInfo;

    // 监听器
    private OnPreviewClickListener listener;

    // ==================== 监听器接口 ====================

    /**
     * 预览点击监听接口
     */
    public interface OnPreviewClickListener {
        void onPreviewClick(BasePopupWindow popupWindow, View view,
                            String couponKey, CouponPackageInfoBean packageInfo);
    }
}
