/*
 * Lets the user buy a group-deal item by picking one SKU from a tag flow layout and setting a
 * quantity with AmountView. The unit price and the total update as the user changes these. Every
 * change of selection (tag click, selection callback, default pick or detail refresh) goes through
 * showSku. showSku stores selectedSku, caps the quantity by stock and by the per-order limit,
 * redraws the image, name and price, and recalculates the total. Quantity changes only recalculate
 * the total. The buy button passes the selected SKU, wrapped in a one-element list, and the amount
 * to OnBuyNowListener.
 */
package com.dorvizo.casamiel.main.popupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponDetailBean;
import com.dorvizo.casamiel.main.modle.bean.groupon.SkuBean;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.GlideUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.SpanUtils;
import com.dorvizo.casamiel.widget.AmountView;
import com.dorvizo.casamiel.widget.flowlayout.FlowLayout;
import com.dorvizo.casamiel.widget.flowlayout.TagFlowLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import razerdp.basepopup.BasePopupWindow;

/**
 * 购买拼团页弹窗
 */
public class BuyGrouponMaterialPopup extends BasePopupWindow implements View.OnClickListener {
    private ImageView closeButton;
    private ImageView goodsImage;
    private TextView goodsNameView;
    private TextView goodsPriceView;
    private TagFlowLayout skuFlowLayout;
    private AmountView amountView;
    private TextView totalPriceView;
    private TextView buyButton;
    private GoodsSkuTagAdapter skuAdapter;
    private List<SkuBean> skuList;
    /**
     * null means no SKU is selected. The price and total then show "--" and the buy button shows a
     * toast instead of buying.
     */
    private SkuBean selectedSku;
    /**
     * May be null. A buy click then returns without doing anything.
     */
    private GrouponDetailBean grouponDetail;
    private OnBuyNowListener buyNowListener;

    @Override
    public View a() {
        return e(R.layout.popup_buy_groupon_material);
    }

    /**
     * bean may be null, in which case initAdapter falls back to an empty SKU list. bindListeners
     * ends by picking a default SKU, so it must run after initAdapter.
     */
    public BuyGrouponMaterialPopup(Context context, GrouponDetailBean bean) {
        super(context);
        k(Gravity.BOTTOM);
        this.grouponDetail = bean;
        initViews();
        initAdapter();
        bindListeners();
    }

    public void setGrouponDetail(GrouponDetailBean grouponDetailBean) {
        this.grouponDetail = grouponDetailBean;
        refreshSkuSelection();
    }

    /**
     * Re-reads the SKU list from the new detail and clears the current selection if its index is
     * out of range or its SKU can no longer be checked. For example, selected index 3 with a new
     * list of 2 SKUs is cleared. It then rebinds the adapter and selects the first checkable SKU.
     */
    private void refreshSkuSelection() {
        if (grouponDetail != null && grouponDetail.getSkuList() != null) {
            skuList = grouponDetail.getSkuList();
        } else {
            skuList = new ArrayList();
        }

        if (skuFlowLayout != null) {
            Set<Integer> selectedList = skuFlowLayout.getSelectedList();
            for (Integer selectedIndex : selectedList) {
                if (selectedIndex < skuList.size() && skuList.get(selectedIndex).isCanCheck()) {
                    // still can select sku
                } else {
                    skuAdapter.setSelectedList(new HashSet<>());
                    showSku(null);
                }
            }
        }
        // The adapter gets the new list before selectDefaultSku reads items from it by index.
        skuAdapter.setData(skuList);
        selectDefaultSku();
    }

    @Override
    protected Animation b() {
        return a(1f, 0f, 300);
    }

    @Override
    protected Animation c() {
        return a(0f, 1f, 300);
    }

    private void initViews() {
        closeButton = f(R.id.iv_close);
        goodsImage = f(R.id.iv_goods);
        goodsNameView = f(R.id.tv_goods_name);
        goodsPriceView = f(R.id.tv_goods_price);
        skuFlowLayout = f(R.id.mFlowLayout);
        amountView = f(R.id.mAmountView);
        totalPriceView = f(R.id.tv_amount_price);
        buyButton = f(R.id.tv_buy);
    }

    private void initAdapter() {
        if (grouponDetail != null && grouponDetail.getSkuList() != null) {
            skuList = grouponDetail.getSkuList();
        } else {
            skuList = new ArrayList();
        }

        skuAdapter = new GoodsSkuTagAdapter(this.getContext(), skuList);
        skuFlowLayout.setAdapter(skuAdapter);
        // At most one tag can be selected, which is why onSkuSelectionChanged reads only the first
        // index in the set.
        skuFlowLayout.setMaxSelectCount(1);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);

        amountView.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
            @Override
            public void onAmountChanged(View view, int amount) {
                // A quantity change only recalculates the total. The limit callback is left empty.
                updateTotalPrice();
            }

            @Override
            public void onAmountLimit(View view, int amount) {

            }
        });
        skuFlowLayout.setOnSelectListener(this::onSkuSelectionChanged);
        skuFlowLayout.setOnTagClickListener(this::onSkuTagClick);
        selectDefaultSku();
    }

    private void onSkuSelectionChanged(Set<Integer> selectPosSet) {
        if (selectPosSet == null || selectPosSet.isEmpty()) {
            showSku(null);
        } else {
            // Because at most one tag can be selected, the set holds a single index.
            int selectedIndex = selectPosSet.iterator().next();
            showSku(skuAdapter.getItem(selectedIndex));
        }
    }

    /**
     * A tag whose SKU cannot be checked clears any existing selection instead of being selected,
     * so no price for it is shown. Always returns true.
     */
    private boolean onSkuTagClick(View view, int pos, FlowLayout parent) {
        SkuBean sku = skuAdapter.getItem(pos);
        if (sku.isCanCheck()) {
            skuAdapter.setSelectedPosition(pos);
            showSku(sku);
        } else {
            skuAdapter.setSelectedList(new HashSet<>());
            showSku(null);
        }
        return true;
    }

    private void selectDefaultSku() {
        // 默认选择第一个能选择的sku
        if (skuList != null && skuAdapter != null) {
            // Stops at the first checkable SKU. If none can be checked, nothing is selected and
            // showSku is not called, so the earlier price text stays.
            for (int i = 0; i < skuList.size(); i++) {
                if (skuList.get(i).isCanCheck()) {
                    skuAdapter.setSelectedPosition(i);
                    // The getCount check passes null instead of calling getItem when the adapter
                    // is empty.
                    showSku(skuAdapter.getCount() > 0 ? skuAdapter.getItem(i) : null);
                    break;
                }
            }
        }
    }

    private void showSku(SkuBean sku) {
        selectedSku = sku;
        if (selectedSku == null) {
            SpanUtils.with(goodsPriceView).append(String.format("¥%s", "--")).setForegroundColor(this.getContext().getResources().getColor(R.color.casamiel_red5))
                    .setFontSize(19, true).create();
        } else {
            // With unlimited stock, the per-order maximum applies. Otherwise the smaller of stock
            // and maximum applies: stock 3 with a maximum of 5 gives 3, and stock 8 with a maximum
            // of 5 gives 5.
            int allowBuyCount = selectedSku.isLimitlessStock() ?
                    selectedSku.getMaxBuyNums() :
                    (selectedSku.getStockNums() > selectedSku.getMaxBuyNums() ?
                            selectedSku.getMaxBuyNums() : selectedSku.getStockNums());

            // Passes the cap to AmountView through setGoods_storage.
            amountView.setGoods_storage(allowBuyCount);
            GlideUtils.loadImage(this.getContext(), goodsImage, sku.getImagePath());
            goodsNameView.setText(sku.getGoodsName());
            // Shows the group price large in red, then a 10dp gap, then the original price small,
            // gray and struck through.
            SpanUtils.with(goodsPriceView).append(String.format("¥%s", PriceFormatter.format(selectedSku.getGrouponPrice()))).setForegroundColor(this.getContext().getResources().getColor(R.color.casamiel_red5))
                    .setFontSize(19, true).appendSpace(DensityUtils.dp2px(10.0F))
                    .append(String.format("原价%s", PriceFormatter.format(selectedSku.getOriginalPrice()))).setForegroundColor(this.getContext().getResources().getColor(R.color.gray_888))
                    .setFontSize(11, true).setStrikethrough().create();
        }
        // Runs in both branches, so the total always matches the selection and shows "--" when no
        // SKU is selected.
        updateTotalPrice();
    }

    private void updateTotalPrice() {
        SpanUtils.with(totalPriceView).append("总计").setForegroundColor(this.getContext().getResources().getColor(R.color.gray_888))
                .setFontSize(12, true).appendSpace(DensityUtils.dp2px(5.0F))
                .append(String.format("¥%s",
                        selectedSku == null ? "--" : PriceFormatter.format(calculateTotal(selectedSku.getGrouponPrice(), amountView.getAmount()))))
                .setForegroundColor(this.getContext().getResources().getColor(R.color.casamiel_red5)).setFontSize(19, true).create();
    }

    /**
     * Builds the BigDecimal from the price's decimal string, so the product is exact before
     * rounding. Dividing by 1 with scale 2 and HALF_UP rounds to cents: 19.9 × 3 gives 59.70, and
     * 0.125 × 1 gives 0.13.
     */
    private double calculateTotal(double originalPrice, int count) {
        BigDecimal bigDecimalPrice = new BigDecimal(Double.toString(originalPrice));
        BigDecimal bigDecimalAmount = new BigDecimal(Integer.toString(count));
        return bigDecimalPrice.multiply(bigDecimalAmount)
                .divide(new BigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                H();
                break;
            case R.id.tv_buy:
                // A null detail returns with no message, while a missing SKU shows a toast.
                if (grouponDetail == null) return;
                if (selectedSku == null) {
                    AppUtils.showToast(this.getContext(), "您暂未选择商品");
                    return;
                }
                // The listener takes a list, so the single selected SKU is wrapped in one.
                List<SkuBean> skuSet = new ArrayList<>();
                skuSet.add(selectedSku);
                if (buyNowListener != null) {
                    buyNowListener.onBuyNowClick(v, skuSet, amountView.getAmount());
                }
                break;
        }
    }

    public void setOnBuyNowListener(OnBuyNowListener listener) {
        this.buyNowListener = listener;
    }

    public interface OnBuyNowListener {
        void onBuyNowClick(View anchorView, List<SkuBean> skuSet, int amount);
    }
}
