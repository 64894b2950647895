/*
 * Shows a centred pop-up where the user picks one value from each sale-property group of a
 * product, then sets how many of the matching goods go into the takeout cart. bindData stores the
 * product and rebuilds state: it clears the selection, hands the property groups to the adapter,
 * marks which values can be chosen and preselects defaults. Each tap goes through toggleItem,
 * which updates the per-group checked map and the item flags shared with the adapter. It then
 * re-runs availability filtering and, once every group has a value, resolves the goods and reports
 * it. The cart button then forwards quantity changes for that goods to the registered listener.
 */
package com.dorvizo.casamiel.main.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.store.detail.GoodsBean;
import com.dorvizo.casamiel.main.modle.bean.store.detail.ItemBean;
import com.dorvizo.casamiel.main.modle.bean.store.detail.ProductDetailBean;
import com.dorvizo.casamiel.main.modle.bean.store.detail.SalePropertyBean;
import com.dorvizo.casamiel.main.modle.bean.takeout.WaiMaiCartBean;
import com.dorvizo.casamiel.main.ui.recycleview.SpaceItemDecoration;
import com.dorvizo.casamiel.utils.AnimUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.SpanUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.widget.add.AnimShopButton;
import com.dorvizo.casamiel.widget.add.IOnAddDelListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import razerdp.basepopup.BasePopupWindow;

import unnamed.CornerTransform;

public class WaiMaiSelectProductPopDialog extends BasePopupWindow {
    private TextView titleView;
    private TextView priceView;
    private TextView discountView;
    private AnimShopButton shopButton;
    private ImageView adView;
    private ImageView closeView;
    private RecyclerView recyclerView;

    /**
     * Source of all groups, values and goods. Its ItemBean objects are shared with the adapter and
     * changed in place (checked, canCheck, map), so changes made here appear after
     * notifyDataSetChanged.
     */
    private ProductDetailBean productDetail;
    private WaimaiProductProperyAdapter adapter;
    private OnGoodsSelectListener listener;

    //储存选中的属性 key-分组索引, value-选中项
    private HashMap<Integer, ItemBean> checkedItems;
    /**
     * Null until every group has a checked value and some goods contains all of them. While null,
     * the price shows a placeholder and the cart button is capped at zero.
     */
    private GoodsBean selectedGoods; //选中的具体商品
    private String logTag = "WaiMaiSelectProductPopDialog";

    /**
     * 上架状态
     */
    private int saleStatus = 1;

    /**
     * Private; instances come from create. The init steps run in this order because initAdapter
     * binds to the RecyclerView found in initViews, and initListeners needs the close view and the
     * cart button. No product is bound yet, so the adapter starts with no data until bindData.
     */
    private WaiMaiSelectProductPopDialog(@NonNull Context context) {
        super(context);
        k(Gravity.CENTER);

        initViews();
        initAdapter();
        initListeners();
    }

    @Override
    public View a() {
        return e(R.layout.pop_dialog_waimai_product);
    }

    /**
     * The entry animation comes from AnimUtils; c supplies the matching exit animation.
     */
    @Override
    protected Animation b() {
        return AnimUtils.createShowAnimation();
    }

    @Override
    protected Animation c() {
        return AnimUtils.createDismissAnimation();
    }

    public static WaiMaiSelectProductPopDialog create(@NonNull Context context) {
        return new WaiMaiSelectProductPopDialog(context);
    }

    /**
     * Replaces the product and resets every selection. Bind a product before the user can tap,
     * since the tap and toggle paths read productDetail directly.
     */
    public void bindData(ProductDetailBean bean) {
        productDetail = bean;
        refreshViews();
    }

    /**
     * Order matters: markCanCheckItems must run before selectDefaultItems, because it fills each
     * value's goods-status map that toggleItem reads when refiltering. Selection starts from an
     * empty map and no goods, so the defaults build it from scratch.
     */
    private void refreshViews() {
        titleView.setText(productDetail == null ? "" : productDetail.getTitle());

        // checkedItems is created in initAdapter, so this only guards against it being absent.
        if (checkedItems == null) {
            checkedItems = new HashMap<>();
        }
        checkedItems.clear();

        if (adapter != null) {
            adapter.setNewData(productDetail == null ? null : productDetail.getSalePropertyList());
        }

        setSelectedGoods((GoodsBean) null);
        //标记各项是否可选
        markCanCheckItems();

        //默认选中购物车里加购的商品
        selectDefaultItems();
    }

    /**
     * Re-applies the current goods so the price and the cart count are read again, for example
     * after the cart changed elsewhere. With no goods, it just resets to the placeholder state.
     */
    public void refreshSelectedGoods() {
        setSelectedGoods(selectedGoods);
    }

    private void initViews() {
        this.titleView = (TextView) f(R.id.tv_title);
        this.priceView = (TextView) f(R.id.tv_price);
        this.discountView = (TextView) f(R.id.tv_tag_discount);
        this.shopButton = (AnimShopButton) f(R.id.animShopButton);
        this.adView = (ImageView) f(R.id.iv_ad);
        this.closeView = (ImageView) f(R.id.iv_close);
        this.recyclerView = (RecyclerView) f(R.id.mRecycleView);

        // Rounds only the two top corners of the banner image.
        CornerTransform cornerTransform = new CornerTransform(getContext());
        cornerTransform.setCorners(true, true, false, false);
        Glide.with(getContext()).load(R.drawable.pic_wm_tc)
                .transform(cornerTransform)
                .into(adView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Vertical list with one row per property group, separated by a 5 dp gap.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(5), 1));
    }

    private void initAdapter() {
        checkedItems = new HashMap<>();

        adapter = new WaimaiProductProperyAdapter(productDetail == null ? null : productDetail.getSalePropertyList());
        // Taps arrive as a group index plus a value index within that group, and go through
        // toggleItem.
        adapter.setOnItemClickListener((group, position) ->
                onPropertyItemClick(group, position));

        adapter.bindToRecyclerView(recyclerView);
    }

    private void onPropertyItemClick(int group, int position) {
        toggleItem(group, position);
        // Logs the property list as JSON after each tap.
        LogUtils.debug(logTag, "detailBean: " + new Gson().toJson(productDetail.getSalePropertyList()));
    }

    private void initListeners() {
        closeView.setOnClickListener(view -> onCloseClick(view));

        // The handlers do nothing for the listener until a goods is selected. Only the add
        // handlers roll the count back: a press that took the count from 0 to 1 sets it back to 0,
        // while the delete handlers only show the toast. Successful changes with a goods go to the
        // listener, which owns the cart update.
        shopButton.setOnAddDelListener(new IOnAddDelListener() {
            @Override
            public void onAddSuccess(int number) {
                if (selectedGoods == null) {
                    AppUtils.showToast(getContext(), "请选择一件商品");
                    shopButton.setCount(number > 0 ? number - 1 : number);
                    return;
                }

                if (listener != null) {
                    listener.onNumberChanged(shopButton, selectedGoods, number);
                }
            }

            @Override
            public void onAddFailed(int number, FailType failType) {
                if (selectedGoods == null) {
                    AppUtils.showToast(getContext(), "请选择一件商品");
                    shopButton.setCount(number > 0 ? number - 1 : number);
                    return;
                }
            }

            @Override
            public void onDelSuccess(int number) {
                if (selectedGoods == null) {
                    AppUtils.showToast(getContext(), "请选择一件商品");
                    return;
                }

                if (listener != null) {
                    listener.onNumberChanged(shopButton, selectedGoods, number);
                }
            }

            @Override
            public void onDelFailed(int number, FailType failType) {
                if (selectedGoods == null) {
                    AppUtils.showToast(getContext(), "请选择一件商品");
                    return;
                }
            }
        });
    }

    private void onCloseClick(View view) {
        H();
    }

    /**
     * Single place that keeps the price, the discount tag and the cart button in step with the
     * selection.
     */
    private void setSelectedGoods(GoodsBean bean) {
        selectedGoods = bean;
        if (selectedGoods == null) {
            discountView.setVisibility(View.GONE);
            priceView.setText("¥--");
            // A max count of 0 keeps the button from adding while nothing is selected.
            shopButton.setMaxCount(0).setCount(0).invalidate();
        } else {
            discountView.setVisibility(selectedGoods.isDiscount() ? View.VISIBLE : View.GONE);
            // Without a context the colours can't be resolved, so it falls back to plain text with
            // the unformatted price.
            if (getContext() != null) {
                SpanUtils spanUtils = SpanUtils.with(priceView)
                        .append(String.format("¥%s", PriceFormatter.format(selectedGoods.getPrice())))
                        .setForegroundColor(getContext().getResources().getColor(R.color.casamiel_red8))
                        .setFontSize(19, true);

                // Discounted goods show the struck-through cost price after the sale price.
                if (selectedGoods.isDiscount()) { //显示原价
                    spanUtils.appendSpace(5)
                            .append(String.format("¥%s", PriceFormatter.format(selectedGoods.getCostPrice())))
                            .setForegroundColor(getContext().getResources().getColor(R.color.gray_888))
                            .setFontSize(12, true)
                            .setStrikethrough();
                }


                // create applies the built spans to priceView.
                spanUtils.create();
            } else priceView.setText(String.format("¥%s", selectedGoods.getPrice()));

            // Starts the button at the quantity already in the cart and caps it at the goods'
            // stock. For example, stock 5 with 2 in the cart shows 2 and allows up to 5.
            int curGoodNum = getCartQuantity(selectedGoods);
            shopButton.setMaxCount(selectedGoods.getStockQuentity()).setCount(curGoodNum).invalidate();
        }
    }

    //购物车中该商品的加购数量
    private int getCartQuantity(GoodsBean goods) {
        // Matches cart entries by goods base id; if several match, the last one's quantity wins.
        // Returns 0 for null goods, a null cart or no match.
        int cartNum = 0;
        if (goods != null) {
            ArrayList<WaiMaiCartBean> carts = AppCommon.getWaimaiCart(getContext());
            if (carts != null) {
                for (WaiMaiCartBean cart : carts) {
                    if (goods.getGoodsBaseId() == cart.getGoodsBaseId()) {
                        cartNum = cart.getGoodsQuantity();
                    }
                }
            }
        }

        return cartNum;
    }

    /**
     * Builds availability without looking at the selection. Every value is first enabled, then
     * each value gets a map from goods relation id to goods status for every goods whose value
     * list contains it. Finally, any value that appears in no on-sale goods is disabled. The maps
     * built here are what toggleItem later filters with.
     */
    private void markCanCheckItems() {
        if (productDetail == null) return;

        List<SalePropertyBean> allProperty = productDetail.getSalePropertyList();
        List<GoodsBean> allSpu = productDetail.getGoodsList();

        //首先全部选项标为可用
        for (int out = 0; out < allProperty.size(); out++) {
            for (int in = 0; in < allProperty.get(out).getItemList().size(); in++) {
                allProperty.get(out).getItemList().get(in).setCanCheck(true);
            }
        }

        for (int outer = 0; outer < allSpu.size(); outer++) {
            for (int middle = 0; middle < allProperty.size(); middle++) {
                for (int inner = 0; inner < allProperty.get(middle).getItemList().size(); inner++) {
                    ItemBean item = allProperty.get(middle).getItemList().get(inner);
                    if (allSpu.get(outer).getGoodsTypeItemList().contains(item)) {
                        //给选项添加商品id和状态的map
                        Map<Integer, Integer> map;
                        // Reuses an existing map, so calling this again adds to entries left from
                        // earlier runs instead of starting empty.
                        if (item.getMap() == null) map = new HashMap<>();
                        else map = item.getMap();
                        map.put(allSpu.get(outer).getRelationId(), allSpu.get(outer).getStatus());
                        productDetail.getSalePropertyList()
                            .get(middle)
                            .getItemList()
                            .get(inner)
                            .setMap(map);
                    }
                }
            }
        }

        // Each on-sale goods' whole value list is added once per matching value; the set keeps one
        // copy of each list.
        Set<List<ItemBean>> allItemSet = new HashSet<>(); //所有可以销售的项的组合
        Set<ItemBean> allSet = new HashSet<>(); //所有的项集合

        //获取所有可以销售的项组合和所有的项集合
        for (int j = 0; j < allSpu.size(); j++) {
            for (int k = 0; k < allProperty.size(); k++) {
                for (int l = 0; l < allProperty.get(k).getItemList().size(); l++) { //全部项集合
                    allSet.add(allProperty.get(k).getItemList().get(l));

                    if (allSpu.get(j).getGoodsTypeItemList().contains(allProperty.get(k).getItemList().get(l))
                        && allSpu.get(j).getStatus() == saleStatus) {
                        allItemSet.add(allSpu.get(j).getGoodsTypeItemList());
                    }
                }
            }

        }
        LogUtils.debug(logTag, "allSet: " + new Gson().toJson(allSet));
        LogUtils.debug(logTag, "allItemSet: " + new Gson().toJson(allItemSet));

        //不属于任何可销售组合的项 标为不可选
        Set<ItemBean> allItemMidSet = new HashSet<>();
        for (List<ItemBean> itemBean : allItemSet) {
            allItemMidSet.addAll(itemBean);
        }
        List<ItemBean> allList = new ArrayList<>();
        List<ItemBean> allItem = new ArrayList<>();
        allList.addAll(allSet);
        allItem.addAll(allItemMidSet);
        LogUtils.debug(logTag, "allItem: " + new Gson().toJson(allItem));
        // allList ends as the values that belong to no on-sale goods, e.g. a value used only by an
        // off-sale goods.
        allList.removeAll(allItem);
        LogUtils.debug(logTag, "allList: " + new Gson().toJson(allList));

        // Disables every equal value in the groups; matching uses ItemBean equality, the same as
        // the set operations above.
        for (ItemBean item : allList) {
            for (int l = 0; l < allProperty.size(); l++) {
                for (int k = 0; k < allProperty.get(l).getItemList().size(); k++) {
                    if (item.equals(allProperty.get(l).getItemList().get(k))) {
                        productDetail.getSalePropertyList().get(l).getItemList().get(k).setCanCheck(false);
                    }
                }
            }
        }

        LogUtils.debug(logTag, "initDetail: " + new Gson().toJson(productDetail.getSalePropertyList()));
    }

    //默认选中购物车里加购的商品
    private void selectDefaultItems() {
        if (productDetail == null) return;

        ArrayList<WaiMaiCartBean> carts = AppCommon.getWaimaiCart(getContext());

        GoodsBean goods = null;
        // Stops at the first cart entry that matches any goods of this product; later cart entries
        // are ignored.
        if (carts != null) { //从购物车中查找是否有当前商品,选中购物车中加购的商品
            for (WaiMaiCartBean cart : carts) {
                boolean isFinish = false;
                List<GoodsBean> allSpu = productDetail.getGoodsList();
                if (allSpu != null) {
                    for (GoodsBean spu : allSpu) {
                        if (cart.getGoodsBaseId() == spu.getGoodsBaseId()) {
                            goods = spu;
                            isFinish = true;
                            break;
                        }

                    }
                }

                if (isFinish) break;
            }
        }

        for (int j = 0; j < productDetail.getSalePropertyList().size(); j++) {
            boolean isContinue = false;
            // A group where the cart goods has no enabled value falls through to the size
            // defaults.
            if (goods != null) { //选中购物车中加购的商品
                for (int outer = 0; outer < productDetail.getSalePropertyList().get(j).getItemList().size(); outer++) {
                    ItemBean item = productDetail.getSalePropertyList().get(j).getItemList().get(outer);
                    if (item != null) {
                        if (item.isCanCheck()) {
                            if (goods.getGoodsTypeItemList().contains(item)) {
                                toggleItem(j, outer);
                                isContinue = true;
                                break;
                            }
                        }
                    }
                }
            }

            if (isContinue) continue;

            //默认选中 8寸/8英寸/2磅
            for (int inner = 0; inner < productDetail.getSalePropertyList().get(j).getItemList().size(); inner++) {
                ItemBean item = productDetail.getSalePropertyList().get(j).getItemList().get(inner);
                if (item != null) {
                    if (item.isCanCheck()) {
                        if (TextUtils.equals(item.getPropertyValue(), "8寸") ||
                            TextUtils.equals(item.getPropertyValue(), "8英寸") ||
                            TextUtils.equals(item.getPropertyValue(), "2磅")) {
                            toggleItem(j, inner);
                            isContinue = true;
                            break;
                        }
                    }
                }
            }

            if (isContinue) continue;

            //以上都没有选中时 选中第一个可选的item
            for (int inner = 0; inner < productDetail.getSalePropertyList().get(j).getItemList().size(); inner++) {
                ItemBean item = productDetail.getSalePropertyList().get(j).getItemList().get(inner);
                if (item != null) {
                    if (item.isCanCheck()) {
                        toggleItem(j, inner);
                        isContinue = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * A tap on a disabled value changes nothing but still refreshes the adapter. A tap on a
     * checked value unchecks it and removes its group from checkedItems; any other enabled tap
     * makes it the only checked value in its group. Then the selection is resolved and
     * availability is recomputed against the new selection.
     */
    private void toggleItem(int group, int position) {
        if (productDetail.getSalePropertyList().get(group).getItemList().get(position).isCanCheck()) {
            if (productDetail.getSalePropertyList().get(group).getItemList().get(position).isChecked()) {
                checkedItems.remove(group);
                productDetail.getSalePropertyList().get(group).getItemList().get(position).setChecked(false);
            } else {
                checkedItems.put(group, productDetail.getSalePropertyList().get(group).getItemList().get(position));
                for (int j = 0; j < productDetail.getSalePropertyList().get(group).getItemList().size(); j++) {
                    productDetail.getSalePropertyList().get(group).getItemList().get(j).setChecked(false);
                }
                productDetail.getSalePropertyList().get(group).getItemList().get(position).setChecked(true);
            }


            // The adapter's rows are the property groups, so this holds once each group has a
            // value. Only then is a goods looked up and the listener told, even when no goods
            // matches and selectedGoods is null.
            if (checkedItems.size() == adapter.getItemCount()) { //属性都已选择
                List<ItemBean> items = getCheckedItems();
                GoodsBean matched = findMatchedGoods(items);
                setSelectedGoods(matched);
                if (listener != null) {
                    listener.onGoodsSelected(items, selectedGoods);
                }
            } else { //属性未全部选择
                setSelectedGoods((GoodsBean) null);
            }

            //过滤掉选项组不可选(有可能刚才点击某项导致其他项变得不可选)
            //首先全部选项标为可用
            for (int j = 0; j < productDetail.getSalePropertyList().size(); j++) {
                for (int k = 0; k < productDetail.getSalePropertyList().get(j).getItemList().size(); k++) {
                    productDetail.getSalePropertyList().get(j).getItemList().get(k).setCanCheck(true);
                }
            }

            Set<List<ItemBean>> allItemSet = new HashSet<>();
            Set<ItemBean> allSet = new HashSet<>();
            Set<ItemBean> allItemMidSet = new HashSet<>();

            // count is the number of value combinations and status the number of on-sale goods.
            // For example, groups of 3 and 2 values give 6, and 6 goods with one off sale give 5,
            // so the two differ and filtering runs. When the two are equal, nothing is disabled.
            int count = 1;
            int status = productDetail.getGoodsList().size();
            for (int j = 0; j < productDetail.getSalePropertyList().size(); j++) { //所有属性组合的数量
                count *= productDetail.getSalePropertyList().get(j).getItemList().size();
            }
            for (int j = 0; j < productDetail.getGoodsList().size(); j++) {
                if (productDetail.getGoodsList().get(j).getStatus() != saleStatus) status--;
            }

            boolean isHav = false; //上架商品数是否与组合数不一致

            if (count == status) { //所有组合都在售 无需过滤
                isHav = false;
            } else {
                isHav = true;
            }

            for (int j = 0; j < productDetail.getGoodsList().size(); j++) {
                for (Map.Entry<Integer, ItemBean> entry : checkedItems.entrySet()) {
                    if (j == entry.getKey()) {
                        if (productDetail.getGoodsList().get(j).getStatus() == saleStatus) {
                            allItemSet.add(productDetail.getGoodsList().get(j).getGoodsTypeItemList());
                        }
                    } else {
                        if (productDetail.getGoodsList().get(j).getGoodsTypeItemList().contains(entry.getValue())
                            && productDetail.getGoodsList().get(j).getStatus() == saleStatus) {
                            allItemSet.add(productDetail.getGoodsList().get(j).getGoodsTypeItemList());
                        }
                    }
                }
            }

            // Filtering intersects on-sale goods ids group by group. Example: group 0 has values
            // A{1 on, 2 off} and B{3 on}, group 1 has X{1 on, 3 on} and Y{2 off}, and A is
            // checked. Group 0 collects [1,3] and, after intersecting with A, a running list of
            // [1]; group 1 starts from [1]. Back-propagation leaves group 0 at [1], so A and X
            // stay enabled while B and Y are disabled.
            if (isHav) { //需要过滤不可选项
                Map<Integer, List<Integer>> commonSpuIdMap = new HashMap<>(); //相同选项组合的spuid的map集合
                Map<Integer, List<Integer>> commonSpuIdMidMap = new HashMap<>(); //相同选项组合的spu的中间 map集合

                for (int j = 0; j < productDetail.getSalePropertyList().size(); j++) {
                    //当前分组所需的临时集合
                    List<Integer> commonSpuIds = new ArrayList<>();
                    Set<Integer> commonSpuSetTmp = new HashSet<>();
                    List<Integer> commonSpuIdsMid = new ArrayList<>();
                    Set<Integer> commonSpuSetTmpMid = new HashSet<>();
                    // Only the first group gathers ids from its own values' maps. Duplicates are
                    // dropped through the set, keeping first-seen order.
                    if (j == 0) {
                        //收集第一组所有选项对应的上架商品id
                        for (int k = 0; k < productDetail.getSalePropertyList().get(j).getItemList().size(); k++) { //同属性值的 相同spu的id集合
                            for (Map.Entry<Integer, Integer> entry :
                                productDetail.getSalePropertyList().get(j).getItemList().get(k).getMap().entrySet()) {
                                if (entry.getValue() == saleStatus) {
                                    if (commonSpuSetTmp.add(entry.getKey())) {
                                        commonSpuIds.add(entry.getKey());
                                    }
                                }
                            }
                        }

                        //中间结果初始为全部id
                        commonSpuSetTmpMid.addAll(commonSpuIds);
                        commonSpuIdsMid.addAll(commonSpuIds);
                    } else { //使用上一组的中间结果
                        commonSpuIds.addAll(commonSpuIdMidMap.get(j - 1));
                        commonSpuIdsMid.addAll(commonSpuIdMidMap.get(j - 1));
                    }

                    // A checked value in this group narrows the running list to the on-sale goods
                    // that use it.
                    if (checkedItems.containsKey(j)
                        && productDetail.getSalePropertyList().get(j).getItemList().contains(checkedItems.get(j))) {//该组选中项
                        Set<Integer> commonSpuSetTmps = new HashSet<>();
                        List<Integer> commonSpuIdss = new ArrayList<>();
                        for (Map.Entry<Integer, Integer> entry : checkedItems.get(j).getMap().entrySet()) {
                            if (entry.getValue() == saleStatus) {
                                if (commonSpuSetTmps.add(entry.getKey())) {
                                    commonSpuIdss.add(entry.getKey());
                                }
                            }
                        }
                        commonSpuIdsMid.retainAll(commonSpuIdss);
                    }

                    commonSpuIdMap.put(j, commonSpuIds);
                    commonSpuIdMidMap.put(j, commonSpuIdsMid);

                    // Intersects each earlier group's lists with this group's, so after the last
                    // group every group's list holds only ids that survived all later groups.
                    for (int i = 0; i <= j; i++) {
                        if (commonSpuIdMap.containsKey(i) && commonSpuIdMidMap.containsKey(i)) {
                            List<Integer> commonSpuIdTmp = commonSpuIdMap.get(i);
                            List<Integer> commonSpuIdsMidTmp = commonSpuIdMidMap.get(i);
                            commonSpuIdTmp.retainAll(commonSpuIdMap.get(j));
                            commonSpuIdsMidTmp.retainAll(commonSpuIdMidMap.get(j));
                            commonSpuIdMap.put(i, commonSpuIdTmp);
                            commonSpuIdMidMap.put(i, commonSpuIdsMidTmp);
                        }
                    }
                }


                //收集仍有上架商品对应的选项
                for (Map.Entry<Integer, List<Integer>> entry : commonSpuIdMap.entrySet()) {
                    for (int j = 0; j < productDetail.getSalePropertyList().get(entry.getKey()).getItemList().size(); j++) {
                        Map<Integer, Integer> map = productDetail.getSalePropertyList()
                            .get(entry.getKey()).getItemList().get(j).getMap();
                        for (Integer keys : map.keySet()) {
                            if (map.get(keys) == saleStatus) {
                                if (entry.getValue().contains(keys)) {//上架状态 且在公共商品id中
                                    allSet.add(productDetail.getSalePropertyList()
                                        .get(entry.getKey()).getItemList().get(j));
                                    break;
                                }
                            }
                        }
                    }
                }

                // Every value not collected above is disabled, including values in groups with no
                // surviving ids.
                for (int out = 0; out < productDetail.getSalePropertyList().size(); out++) {
                    for (int updown = 0; updown < productDetail.getSalePropertyList().get(out).getItemList().size(); updown++) {
                        if (!allSet.contains(productDetail.getSalePropertyList().get(out).getItemList().get(updown))) {
                            productDetail.getSalePropertyList().get(out).getItemList().get(updown).setCanCheck(false); //将不可用确认过滤掉
                        }
                    }
                }
            }
        }

        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * 选中项的选项集合
     */
    private List<ItemBean> getCheckedItems() {
        // Collects one value per checked group, in the map's key iteration order, so the list has
        // as many entries as groups with a value.
        List<ItemBean> items = new ArrayList<>();
        Iterator<Integer> iterator = checkedItems.keySet().iterator();
        while (iterator.hasNext()) {
            items.add(checkedItems.get(iterator.next()));
        }

        return items;
    }

    /**
     * 根据选中的ItemBeans查找对应的SPU
     */
    private GoodsBean findMatchedGoods(List<ItemBean> items) {
        // Returns the first goods, in goods-list order, whose value list contains every selected
        // value. Returns null when none does or when either list is null.
        List<GoodsBean> allSpu = productDetail.getGoodsList();
        if (allSpu == null || items == null) return null;

        List<List<ItemBean>> toMatchItems = new ArrayList<>();
        for (GoodsBean item : allSpu) {
            toMatchItems.add(item.getGoodsTypeItemList());
        }

        for (int j = 0; j < toMatchItems.size(); j++) {
            List<ItemBean> itemBeanList = toMatchItems.get(j);
            if (items.size() < itemBeanList.size()) return null;

            for (int k = 0; k < items.size(); k++) {
                // A missing value moves on to the next goods; reaching the last selected value
                // with all found means a match.
                if (!itemBeanList.contains(items.get(k))) break;

                if (k == items.size() - 1) {
                    return allSpu.get(j);
                }
            }
        }

        return null;
    }

    /**
     * Returns this so it can be chained after create.
     */
    public WaiMaiSelectProductPopDialog setOnGoodsSelectListener(OnGoodsSelectListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * onGoodsSelected fires whenever the last group gets a value, possibly with a null goods.
     * onNumberChanged fires only from the cart button while a goods is selected.
     */
    public interface OnGoodsSelectListener {
        /**
         * @param itemBeans 当前选中的多个属性
         * @param goodsBean 当前选中的规格
         */
        void onGoodsSelected(List<ItemBean> itemBeans, GoodsBean goodsBean);

        /**
         * @param number 当前商品数量
         */
        void onNumberChanged(View view, GoodsBean goodsBean, int number);
    }
}
