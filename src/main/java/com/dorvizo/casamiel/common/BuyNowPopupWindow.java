/*
 * Shows a purchase popup where the user picks one item for each sale property of a product, a
 * quantity and, in pick-up mode, a buy type and a pick time, then hands the result to a
 * BuyNowCallback. The constructor first tags every property item with the status of each goods
 * that contains it (computeAvailability), then binds views and draws the header from the first
 * goods. The default selection is deferred through pendingDefaultSelect until d(), a(View) or
 * a(int) runs, or runs at once from reset(). Each item click goes through selectProperty, which
 * updates the shared selectedItems map, resolves the matching goods and price, and recomputes
 * which items stay clickable. Pick times flow from fetchServerTime to loadTimeSlots, then to a
 * TimeSelectPopupWindow whose choice fills pickDay and pickHour.
 */
package com.dorvizo.casamiel.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.BuyTimeBean;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;
import com.dorvizo.casamiel.main.modle.bean.store.detail.BuyTypeBean;
import com.dorvizo.casamiel.main.modle.bean.store.detail.GoodsBean;
import com.dorvizo.casamiel.main.modle.bean.store.detail.ItemBean;
import com.dorvizo.casamiel.main.modle.bean.store.detail.ProductDetailBean;
import com.dorvizo.casamiel.main.modle.bean.store.detail.SalePropertyBean;
import com.dorvizo.casamiel.main.ui.recycleview.SpaceItemDecoration;
import com.dorvizo.casamiel.main.ui.store.adapter.ProductProperyAdapter;
import com.dorvizo.casamiel.utils.SpanUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.GlideUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.dorvizo.casamiel.utils.DateFormatUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.DateUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.widget.AmountView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import razerdp.basepopup.BasePopupWindow;

import unnamed.OptionPickerBuilder;
import unnamed.OptionPicker;
import unnamed.SimpleApiCallback;
import unnamed.SystemVersionApi;

public class BuyNowPopupWindow extends BasePopupWindow {
    /**
     * Values of mode; only TYPE_PICK_UP shows the buy type row, the pick time row and the store
     * name.
     */
    public static final int TYPE_PICK_UP = 0;
    public static final int TYPE_DELIVERY = 1;

    // Buy type names and their ids, index-aligned
    private static final String[] BUY_TYPE_NAMES =
        { "到店自提", "送货上门" };
    /**
     * Ids 1 and 2 are the values matched by the switch in onBuyTypeSelected and passed to the
     * callback as buyType.
     */
    private static final int[] BUY_TYPE_IDS =
        { 1, 2 };
    private String logTag = "BuyNowPopupWindow";
    private Context context;
    private ProductDetailBean productDetail;
    private StoreBean store;
    private int mode;
    private BuyNowCallback callback;
    /**
     * True until a default item has been selected once; this keeps the d() and a(...) overrides
     * from reselecting, which would toggle the item off again.
     */
    private boolean pendingDefaultSelect = true;

    private ImageView closeView;
    private ImageView productImage;
    private TextView discountTag;
    private TextView titleText;
    private TextView priceText;
    private RecyclerView propertyRecycler;
    private ProductProperyAdapter propertyAdapter;
    private AmountView amountView;
    private RelativeLayout buyTypeLayout;
    private RelativeLayout pickTimeLayout;
    private TextView buyTypeText;
    private TextView pickTimeText;
    private TextView pickTimeNameText;
    private Button buyNowButton;
    private TextView storeNameText;

    /**
     * Maps a sale property index to the item chosen for it, so there is at most one choice per
     * property; its size is compared with the property count to tell when a selection is complete.
     */
    private HashMap<Integer, ItemBean> selectedItems;
    /**
     * Replaced on every load by loadTimeSlots; onTimeSelected indexes into whichever list is
     * current.
     */
    private ArrayList<BuyTimeBean> timeList = new ArrayList<>();
    private ArrayList<BuyTypeBean> buyTypes;
    private TimeSelectPopupWindow timeSelectPopup;
    private OptionPicker<BuyTypeBean> buyTypePopup;
    private GoodsBean selectedGoods;
    /**
     * Starts at BUY_TYPE_IDS[0] and is only ever set from that array.
     */
    private int buyType = 1;
    /**
     * Both stay empty until a time slot is chosen, and are cleared whenever the buy type changes;
     * onBuyNowClick checks them before calling back in pick-up mode.
     */
    private String pickDay = "";
    private String pickHour = "";
    /**
     * Goods status treated as unavailable throughout: such goods are left out of item availability
     * and reduce the count of sellable combinations.
     */
    private int STATUS_UNAVAILABLE = 0;
    private int defaultPickType = 1;
    private int defaultSendType = 2;

    public BuyNowPopupWindow(Context context, ProductDetailBean detailBean, int mode, StoreBean storeBean) {
        super(context);
        k(0x50);

        this.context = context;
        productDetail = detailBean;
        this.mode = mode;
        store = storeBean;
        if (mode == TYPE_PICK_UP) {
            defaultPickType = 1;
        } else {
            defaultPickType = 1;
        }
        pendingDefaultSelect = true;
        selectedItems = new HashMap<>();
        // Availability must be computed before updateUI hands the property list to the adapter, so
        // the first drawing already shows disabled items.
        computeAvailability();
        initViews();
        updateUI();
    }

    @Override
    public View a() {
        return e(R.layout.basetools_popup_buy_now);
    }

    @Override
    protected Animation b() {
        return a(1.0f, 0.0f, 400);
    }

    @Override
    protected Animation c() {
        return a(0.0f, 1.0f, 400);
    }

    public void setCallback(BuyNowCallback callback) {
        this.callback = callback;
    }

    /**
     * Swaps in a new product and store and reruns the full reset, including the default selection;
     * the views must already exist, which the constructor ensures.
     */
    public void setProductData(ProductDetailBean detailBean, StoreBean storeBean) {
        productDetail = detailBean;
        store = storeBean;
        reset();
    }

    /**
     * Clears the choices and recomputes availability, then picks the default item and puts the buy
     * type back to its first entry with no pick time.
     */
    private void reset() {
        if (selectedItems == null) {
            selectedItems = new HashMap<>();
        }

        selectedItems.clear();
        computeAvailability();
        updateUI();
        initDefaultSelection();
        buyType = BUY_TYPE_IDS[0];
        buyTypeText.setText(BUY_TYPE_NAMES[0]);
        pickDay = "";
        pickHour = "";
        pickTimeText.setText("");
    }

    /**
     * Looks up every child view, wires the property list and the click handlers, and hides the buy
     * type and pick time rows unless the mode is pick-up.
     */
    private void initViews() {
        closeView = (ImageView) f(R.id.iv_close);
        productImage = (ImageView) f(R.id.iv_img);
        discountTag = (TextView) f(R.id.tv_tag_discount);
        titleText = (TextView) f(R.id.tv_title);
        priceText = (TextView) f(R.id.tv_price);
        propertyRecycler = (RecyclerView) f(R.id.mRecycleView);
        amountView = (AmountView) f(R.id.av_count);
        buyTypeLayout = (RelativeLayout) f(R.id.rl_buy_type);
        pickTimeLayout = (RelativeLayout) f(R.id.rl_pick_time);
        buyTypeText = (TextView) f(R.id.tv_buy_type);
        pickTimeText = (TextView) f(R.id.tv_pick_time);
        pickTimeNameText = (TextView) f(R.id.tv_pick_time_name);
        buyNowButton = (Button) f(R.id.btn_buy_now);
        storeNameText = (TextView) f(R.id.tv_store_name);

        propertyAdapter = new ProductProperyAdapter(context);
        propertyAdapter.setClickListener(this::onPropertySelected);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        propertyRecycler.setLayoutManager(layoutManager);
        // The property list sits inside the popup's own layout, so its nested scrolling is turned
        // off.
        propertyRecycler.setNestedScrollingEnabled(false);
        propertyRecycler.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(5.0f), 1));
        // The adapter later receives the sale property list through setNewData, so its item count
        // equals the number of sale properties.
        propertyAdapter.bindToRecyclerView(propertyRecycler);

        closeView.setOnClickListener(this::onCloseClick);
        buyTypeLayout.setOnClickListener(this::onBuyTypeClick);
        pickTimeLayout.setOnClickListener(this::onPickTimeClick);

        if (mode == TYPE_PICK_UP) {
            buyTypeLayout.setVisibility(View.VISIBLE);
            pickTimeLayout.setVisibility(View.VISIBLE);
        } else {
            buyTypeLayout.setVisibility(View.GONE);
            pickTimeLayout.setVisibility(View.GONE);
        }

        storeNameText.setOnClickListener(this::onStoreClick);
        buyNowButton.setOnClickListener(this::onBuyNowClick);
    }

    /**
     * Adapter callback giving the property row and the item within it; after selecting, the whole
     * property list is logged as JSON for debugging.
     */
    private void onPropertySelected(int propertyIndex, int itemIndex) {
        selectProperty(propertyIndex, itemIndex);
        LogUtils.debug(logTag, "detailBean: " + new Gson().toJson(productDetail.getSalePropertyList()));
    }

    private void onCloseClick(View view) {
        H();
    }

    private void onBuyTypeClick(View view) {
        showBuyTypePicker();
    }

    private void onPickTimeClick(View view) {
        fetchServerTime();
    }

    private void onStoreClick(View view) {
        if (callback != null) {
            callback.onStoreClick();
        }
    }

    /**
     * Checks run in order: a goods must be matched, the amount must be above 0, and in pick-up
     * mode a day and an hour must be set; if they are missing, the time slot flow starts instead
     * of the purchase. In delivery mode the callback gets pickDay and pickHour as they stand,
     * which may be empty. Nothing happens when no callback is set.
     */
    private void onBuyNowClick(View view) {
        if (selectedGoods == null) {
            AppUtils.showToast(context, "请选择一件商品");
        } else if (amountView.getAmount() <= 0) {
            AppUtils.showToast(context, "购买商品数应该大于0");
        } else if (mode == TYPE_PICK_UP) {
            if (buyType < 0) {
                showBuyTypePicker();
            } else if (!TextUtils.isEmpty(pickDay) && !TextUtils.isEmpty(pickHour)) {
                if (callback != null) {
                    callback.onBuyNow(selectedGoods, amountView.getAmount(), buyType, pickDay, pickHour);
                }
            } else {
                fetchServerTime();
            }
        } else if (callback != null) {
            callback.onBuyNow(selectedGoods, amountView.getAmount(), buyType, pickDay, pickHour);
        }
    }

    /**
     * Before any choice exists, the header shows the title and the image and price of the first
     * goods in the list.
     */
    private void updateUI() {
        if (productDetail != null) {
            titleText.setText(productDetail.getTitle());
            List<GoodsBean> goodsList = productDetail.getGoodsList();

            if (goodsList != null && goodsList.size() > 0) {
                GoodsBean goodsBean = goodsList.get(0);
                if (goodsBean != null) {
                    GlideUtils.loadRoundedImage(context, productImage, goodsBean.getImgPath());
                    discountTag.setVisibility(goodsBean.isDiscount() ? View.VISIBLE : View.GONE);
                    // The price is drawn in brown at 18; for a discounted goods the cost price
                    // follows after a gap, in gray at 12 and struck through.
                    SpanUtils spanUtils = SpanUtils.with(priceText)
                        .append(String.format("¥%s", PriceFormatter.format(goodsBean.getPrice())))
                        .setForegroundColor(context.getResources().getColor(R.color.casamiel_brown))
                        .setFontSize(18, true);

                    if (goodsBean.isDiscount()) {
                        spanUtils.appendSpace(10)
                            .append(String.format("¥%s", PriceFormatter.format(goodsBean.getCostPrice())))
                            .setForegroundColor(context.getResources().getColor(R.color.gray_888))
                            .setFontSize(12, true)
                            .setStrikethrough();
                    }

                    spanUtils.create();
                }
            }

            propertyAdapter.setNewData(productDetail.getSalePropertyList());
        }

        // The store name appears only in pick-up mode with a store, wrapped as "< name >".
        if (mode == TYPE_PICK_UP && store != null) {
            storeNameText.setVisibility(View.VISIBLE);
            storeNameText.setText(String.format("< %s >", store.getStoreName()));
        } else {
            storeNameText.setVisibility(View.GONE);
        }
    }

    /**
     * Scans properties and their items in order and selects the first item whose value equals one
     * of the three listed values, so a match in an earlier property wins. With no match it selects
     * the first item of the first property. It expects a non-null sale property list.
     */
    private void initDefaultSelection() {
        if (productDetail == null) {
            return;
        }

        for (int i = 0; i < productDetail.getSalePropertyList().size(); i++) {
            for (int j = 0; j < productDetail.getSalePropertyList().get(i).getItemList().size(); j++) {
                ItemBean item = productDetail.getSalePropertyList().get(i).getItemList().get(j);
                if (item != null && (TextUtils.equals(item.getPropertyValue(), "8寸")
                    || TextUtils.equals(item.getPropertyValue(), "8英寸")
                    || TextUtils.equals(item.getPropertyValue(), "2磅"))) {
                    // The flag is cleared before selecting, so a later show does not run the
                    // default selection again.
                    pendingDefaultSelect = false;
                    selectProperty(i, j);
                    return;
                }
            }
        }

        pendingDefaultSelect = false;
        selectProperty(0, 0);
    }

    /**
     * Toggles one item and recomputes what can be chosen. productDetail must be set and both
     * indices must be in range; empty property, item or goods lists end the call with no change.
     */
    private void selectProperty(int propertyIndex, int itemIndex) {
        List<SalePropertyBean> salePropertyList = productDetail.getSalePropertyList();
        List<GoodsBean> goodsList = productDetail.getGoodsList();

        if (salePropertyList == null || salePropertyList.isEmpty()) {
            return;
        }

        List<ItemBean> itemList = salePropertyList.get(propertyIndex).getItemList();
        if (itemList == null || itemList.isEmpty()) {
            return;
        }

        if (goodsList == null || goodsList.isEmpty()) {
            return;
        }

        ItemBean targetItem = itemList.get(itemIndex);
        // A disabled item is not toggled; the adapter is only refreshed so the row shows its
        // current state.
        if (!targetItem.isCanCheck()) {
            if (propertyAdapter != null) {
                propertyAdapter.notifyDataSetChanged();
            }
            return;
        }

        boolean isChecked = targetItem.isChecked();
        // Clicking the checked item unchecks it and clears that property; clicking another item
        // clears its siblings first, so each property keeps a single checked item.
        if (isChecked) {
            selectedItems.remove(propertyIndex);
            targetItem.setChecked(false);
        } else {
            selectedItems.put(propertyIndex, itemList.get(itemIndex));
            for (int i = 0; i < itemList.size(); i++) {
                itemList.get(i).setChecked(false);
            }
            targetItem.setChecked(true);
        }

        // A goods is looked up only once every property has a choice; until then the price shows
        // "--" and selectedGoods is null, which blocks buying and time picking.
        if (selectedItems.size() == propertyAdapter.getItemCount()) {
            List<ItemBean> selectedItems = getSelectedItemList();
            GoodsBean matchedGoods = findMatchingGoods(selectedItems);
            setSelectedGoods(matchedGoods);

            if (matchedGoods != null && callback != null) {
                callback.onItemsSelected(selectedItems, matchedGoods);
            }
        } else {
            setSelectedGoods(null);
        }

        // All items are made clickable again before the disable pass below, so flags set earlier,
        // including by computeAvailability, do not carry over.
        for (int i = 0; i < salePropertyList.size(); i++) {
            for (int j = 0; j < salePropertyList.get(i).getItemList().size(); j++) {
                salePropertyList.get(i).getItemList().get(j).setCanCheck(true);
            }
        }

        Set<List<ItemBean>> itemSetList = new HashSet<>();
        Set<ItemBean> itemSet1 = new HashSet<>();
        Set<ItemBean> itemSet2 = new HashSet<>();

        int totalOptions = goodsList.size();
        int optionCount = 1;

        // Counts every combination of items, for example 2 sizes times 2 flavours gives 4; with 4
        // goods of which one is unavailable totalOptions is 3, so the disable pass runs.
        for (int i = 0; i < salePropertyList.size(); i++) {
            optionCount *= salePropertyList.get(i).getItemList().size();
        }

        for (int i = 0; i < goodsList.size(); i++) {
            if (goodsList.get(i).getStatus() == STATUS_UNAVAILABLE) {
                totalOptions--;
            }
        }

        // Only when not every combination is available do items need disabling
        boolean hasIncompleteOptions = optionCount != totalOptions;

        for (int i = 0; i < goodsList.size(); i++) {
            for (Map.Entry<Integer, ItemBean> entry : this.selectedItems.entrySet()) {
                if (i == entry.getKey()) {
                    if (goodsList.get(i).getStatus() != STATUS_UNAVAILABLE) {
                        itemSetList.add(goodsList.get(i).getGoodsTypeItemList());
                    }
                } else if (goodsList.get(i).getGoodsTypeItemList().contains(entry.getValue())
                    && goodsList.get(i).getStatus() != STATUS_UNAVAILABLE) {
                    itemSetList.add(goodsList.get(i).getGoodsTypeItemList());
                }
            }
        }

        if (hasIncompleteOptions) {
            Set<ItemBean> availableItems = new HashSet<>();
            Map<Integer, List<Integer>> capabilityMap = new HashMap<>();
            Map<Integer, List<Integer>> excludeMap = new HashMap<>();

            for (int i = 0; i < salePropertyList.size(); i++) {
                Set<Integer> onSet = new HashSet<>();
                List<Integer> onList = new ArrayList<>();
                Set<Integer> excludeSet = new HashSet<>();
                List<Integer> excludeList = new ArrayList<>();

                // For the first property the candidate set is the union of relation ids marked
                // available on any of its items; each later property starts from the narrowed list
                // of the one before.
                if (i == 0) {
                    for (int j = 0; j < salePropertyList.get(i).getItemList().size(); j++) {
                        for (Map.Entry<Integer, Integer> capability : salePropertyList.get(i).getItemList().get(j).getMap().entrySet()) {
                            if (capability.getValue() != STATUS_UNAVAILABLE && onSet.add(capability.getKey())) {
                                onList.add(capability.getKey());
                            }
                        }
                    }
                    excludeSet.addAll(onList);
                    excludeList.addAll(onList);
                } else {
                    onSet.addAll(excludeMap.get(i - 1));
                    onList.addAll(excludeMap.get(i - 1));
                    excludeList.addAll(excludeMap.get(i - 1));
                }

                // A chosen item narrows the list to the relation ids available under that item,
                // and this narrowed list becomes the start for the next property.
                if (this.selectedItems.containsKey(i) && salePropertyList.get(i).getItemList().contains(this.selectedItems.get(i))) {
                    Set<Integer> selectedSet = new HashSet<>();
                    List<Integer> selectedList = new ArrayList<>();

                    for (Map.Entry<Integer, Integer> capability : this.selectedItems.get(i).getMap().entrySet()) {
                        if (capability.getValue() != STATUS_UNAVAILABLE && selectedSet.add(capability.getKey())) {
                            selectedList.add(capability.getKey());
                        }
                    }

                    excludeList.retainAll(selectedList);
                }

                capabilityMap.put(i, onList);
                excludeMap.put(i, excludeList);

                // Intersects the lists of every earlier property with the current ones, so
                // narrowing from a later property reaches back to earlier ones.
                for (int j = 0; j <= i; j++) {
                    if (capabilityMap.containsKey(j) && excludeMap.containsKey(j)) {
                        List<Integer> current = capabilityMap.get(j);
                        List<Integer> exclude = excludeMap.get(j);
                        current.retainAll(capabilityMap.get(i));
                        exclude.retainAll(excludeMap.get(i));
                        capabilityMap.put(j, current);
                        excludeMap.put(j, exclude);
                    }
                }
            }

            // An item stays clickable when any relation id it marks available is in its property's
            // final list. Example: goods 1 AX, 2 AY, 3 BX (unavailable), 4 BY, with B chosen:
            // property 0 ends with {4} and property 1 with {4}, so only B and Y stay clickable and
            // A and X are disabled.
            for (Map.Entry<Integer, List<Integer>> entry : capabilityMap.entrySet()) {
                for (int j = 0; j < salePropertyList.get(entry.getKey()).getItemList().size(); j++) {
                    Map<Integer, Integer> capability = salePropertyList.get(entry.getKey()).getItemList().get(j).getMap();
                    for (Integer key : capability.keySet()) {
                        if (capability.get(key) != STATUS_UNAVAILABLE && entry.getValue().contains(key)) {
                            availableItems.add(salePropertyList.get(entry.getKey()).getItemList().get(j));
                            break;
                        }
                    }
                }
            }

            for (int i = 0; i < salePropertyList.size(); i++) {
                for (int j = 0; j < salePropertyList.get(i).getItemList().size(); j++) {
                    if (!availableItems.contains(salePropertyList.get(i).getItemList().get(j))) {
                        salePropertyList.get(i).getItemList().get(j).setCanCheck(false);
                    }
                }
            }
        }

        if (propertyAdapter != null) {
            propertyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Gives each property item a map from the relation id of every goods that contains it to that
     * goods' status, then disables items that appear in no available goods. With goods AX, AY and
     * an unavailable BX, item B is found only in BX and is disabled, while Y stays clickable
     * through AY.
     */
    private void computeAvailability() {
        if (productDetail == null) {
            return;
        }

        List<SalePropertyBean> salePropertyList = productDetail.getSalePropertyList();
        List<GoodsBean> goodsList = productDetail.getGoodsList();

        if (salePropertyList == null || salePropertyList.isEmpty()) return;
        if (goodsList == null || goodsList.isEmpty()) return;

        for (int i = 0; i < salePropertyList.size(); i++) {
            for (int j = 0; j < salePropertyList.get(i).getItemList().size(); j++) {
                salePropertyList.get(i).getItemList().get(j).setCanCheck(true);
            }
        }

        for (int k = 0; k < goodsList.size(); k++) {
            for (int i = 0; i < salePropertyList.size(); i++) {
                for (int j = 0; j < salePropertyList.get(i).getItemList().size(); j++) {
                    ItemBean item = salePropertyList.get(i).getItemList().get(j);
                    if (goodsList.get(k).getGoodsTypeItemList().contains(item)) {
                        // An item with no map yet gets a new one; a second goods with the same
                        // relation id overwrites the status stored under it.
                        Map<Integer, Integer> map = item.getMap() == null ? new HashMap<>() : item.getMap();
                        map.put(goodsList.get(k).getRelationId(), goodsList.get(k).getStatus());
                        productDetail.getSalePropertyList().get(i).getItemList().get(j).setMap(map);
                    }
                }
            }
        }

        Set<List<ItemBean>> itemSetList = new HashSet<>();
        Set<ItemBean> itemSet1 = new HashSet<>();
        Set<ItemBean> itemSet2 = new HashSet<>();

        // itemSet2 collects every item and itemSetList collects the item lists of available goods;
        // the items found in neither set of lists are removed from the full set below.
        for (int k = 0; k < goodsList.size(); k++) {
            for (int i = 0; i < salePropertyList.size(); i++) {
                for (int j = 0; j < salePropertyList.get(i).getItemList().size(); j++) {
                    itemSet2.add(salePropertyList.get(i).getItemList().get(j));
                    if (goodsList.get(k).getGoodsTypeItemList().contains(salePropertyList.get(i).getItemList().get(j))
                        && goodsList.get(k).getStatus() != STATUS_UNAVAILABLE) {
                        itemSetList.add(goodsList.get(k).getGoodsTypeItemList());
                    }
                }
            }
        }

        LogUtils.debug(logTag, "allSet: " + new Gson().toJson(itemSet2));
        LogUtils.debug(logTag, "allItemSet: " + new Gson().toJson(itemSetList));

        for (List<ItemBean> itemList : itemSetList) {
            itemSet1.addAll(itemList);
        }

        List<ItemBean> fullItemList = new ArrayList<>();
        List<ItemBean> existItemList = new ArrayList<>();
        fullItemList.addAll(itemSet2);
        existItemList.addAll(itemSet1);

        LogUtils.debug(logTag, "allItem: " + new Gson().toJson(existItemList));

        // What is left are the items that belong to no available goods; only these are disabled.
        fullItemList.removeAll(existItemList);
        LogUtils.debug(logTag, "allList: " + new Gson().toJson(fullItemList));

        for (ItemBean item : fullItemList) {
            for (int i = 0; i < salePropertyList.size(); i++) {
                for (int j = 0; j < salePropertyList.get(i).getItemList().size(); j++) {
                    if (item.equals(salePropertyList.get(i).getItemList().get(j))) {
                        productDetail.getSalePropertyList().get(i).getItemList().get(j).setCanCheck(false);
                    }
                }
            }
        }

        LogUtils.debug(logTag, "initDetail: " + new Gson().toJson(productDetail.getSalePropertyList()));
    }

    /**
     * Returns the chosen items in the iteration order of the map, one per chosen property.
     */
    private List<ItemBean> getSelectedItemList() {
        List<ItemBean> items = new ArrayList<>();
        for (Integer key : selectedItems.keySet()) {
            items.add(selectedItems.get(key));
        }
        return items;
    }

    /**
     * Goes through the goods in list order and returns the first one whose item list contains
     * every selected item. The search stops with null as soon as a goods reached in that order
     * lists more items than were selected, and also when either list is null or nothing matches.
     */
    private GoodsBean findMatchingGoods(List<ItemBean> selectedItems) {
        List<GoodsBean> allGoods = productDetail.getGoodsList();
        if (allGoods == null || selectedItems == null) {
            return null;
        }

        List<List<ItemBean>> superItems = new ArrayList<>();
        for (GoodsBean goods : allGoods) {
            superItems.add(goods.getGoodsTypeItemList());
        }

        for (int i = 0; i < superItems.size(); i++) {
            List<ItemBean> superItem = superItems.get(i);
            if (selectedItems.size() < superItem.size()) {
                return null;
            }

            for (int j = 0; j < selectedItems.size(); j++) {
                if (!superItem.contains(selectedItems.get(j))) {
                    break;
                }

                // The goods is returned only when the last selected item has also been found,
                // meaning all of them matched.
                if (j == selectedItems.size() - 1) {
                    return allGoods.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Needs a matched goods; otherwise it shows the toast and asks the server for nothing. On an
     * error the code is handled and the flow goes on with 0, so the time picker still opens, built
     * from a null date.
     */
    private void fetchServerTime() {
        if (selectedGoods == null) {
            AppUtils.showToast(context, "请选择一件商品");
            return;
        }

        SystemVersionApi.getInstance().getSystemDateTimeTicks(context, true,
            new SimpleApiCallback<Long>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    AppUtils.handleErrorCode(context, errorCode, errorMsg);
                    onServerTimeReceived(0);
                }

                @Override
                public void onSuccess(Long ticks) {
                    onServerTimeReceived(ticks);
                }
            });
    }

    /**
     * Only positive ticks are turned into a date; 0 from the error path loads the slots with a
     * null date.
     */
    private void onServerTimeReceived(long ticks) {
        Date serverDate;
        if (ticks > 0) {
            LogUtils.debug(logTag, "getSystemDateTimeSuccess: ServerDateTime: "
                + DateUtils.formatSeconds(ticks, 0));
            serverDate = DateUtils.secondsToDate(ticks);
            loadTimeSlots(serverDate);
        } else {
            loadTimeSlots(null);
        }

        // The time popup and its listener are created once and reused; each call gives it the
        // current slot list before d().
        if (timeSelectPopup == null) {
            timeSelectPopup = new TimeSelectPopupWindow(u().getContext());
            timeSelectPopup.setOnTimeSelectListener(this::onTimeSelected);
        }

        timeSelectPopup.setDates(timeList);
        timeSelectPopup.d();
    }

    /**
     * Both indices point into the timeList that was last given to the popup; the stored day is
     * shown through DateUtils.formatDate with the hour appended.
     */
    private void onTimeSelected(int dateIndex, int hourIndex) {
        pickDay = timeList.get(dateIndex).getDay();
        pickHour = timeList.get(dateIndex).getHours().get(hourIndex);
        pickTimeText.setText(String.format("%s %s", DateUtils.formatDate(pickDay, 8), pickHour));
        timeSelectPopup.H();
    }

    /**
     * Builds a picker title from the parsed date's year, month and day; Calendar months are
     * zero-based, so 1 is added before the DateFormatUtils calls.
     */
    private void showDeliveryDate(OptionPicker picker, String dateStr) {
        if (picker == null || TextUtils.isEmpty(dateStr)) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtils.parseDate(dateStr));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        picker.setTitle(String.format("%s%s年 %s",
            DateFormatUtils.getYearPrefix(year, month, day, false),
            DateFormatUtils.getYearName(year, month, day),
            DateFormatUtils.getDateName(year, month, day)));
    }

    /**
     * The list is cleared first, so with no product or no matched goods the picker gets an empty
     * list. Otherwise the slots depend on the buy type, the product's stock days and whether the
     * matched goods has stock quantity above 0.
     */
    private void loadTimeSlots(Date serverDate) {
        if (timeList == null) {
            timeList = new ArrayList<>();
        }

        timeList.clear();
        if (productDetail == null || selectedGoods == null) {
            return;
        }

        timeList = AppCommon.buildBuyTimeList(serverDate, buyType, productDetail.getStockDays(),
            selectedGoods.getStockQuentity() > 0);
    }

    /**
     * Does nothing in delivery mode or without a store. The picker is built once, while its option
     * list is rebuilt on every call: both buy types when the store's send flag is above 0,
     * otherwise only the first.
     */
    private void showBuyTypePicker() {
        if (mode == TYPE_DELIVERY || store == null) {
            return;
        }

        if (buyTypePopup == null) {
            buyTypePopup = new OptionPickerBuilder(u().getContext(), this::onBuyTypeSelected)
                .setContentTextSize(15)
                .setLineSpacing(2.0f)
                .setDecorView((ViewGroup) u())
                .setOutsideCancelable(true)
                .build();
        }

        if (buyTypes == null) {
            buyTypes = new ArrayList<>();
        }

        buyTypes.clear();

        if (store.getIsOpenSend() > 0) {
            for (int i = 0; i < BUY_TYPE_NAMES.length; i++) {
                buyTypes.add(new BuyTypeBean(BUY_TYPE_NAMES[i], BUY_TYPE_IDS[i]));
            }
        } else {
            buyTypes.add(new BuyTypeBean(BUY_TYPE_NAMES[0], BUY_TYPE_IDS[0]));
        }

        buyTypePopup.setItems(buyTypes);
        buyTypePopup.show();
    }

    /**
     * optionId is used as the index into the buyTypes list shown last. Picking the current type
     * returns early, so an existing pick time is kept.
     */
    private void onBuyTypeSelected(int optionId, int groupId, int position, View anchorView) {
        if (buyTypes == null) {
            return;
        }

        BuyTypeBean selectedType = buyTypes.get(optionId);
        if (buyType == selectedType.getId()) {
            return;
        }

        buyType = selectedType.getId();
        buyTypeText.setText(selectedType.getName());
        // A new buy type invalidates the chosen time, so day, hour and shown text are cleared
        // before the label switches between the pick-up and send time strings.
        pickDay = "";
        pickHour = "";
        pickTimeText.setText("");

        switch (buyType) {
            case 1:
                pickTimeNameText.setText(context.getResources().getString(R.string.pick_up_time));
                break;
            case 2:
                pickTimeNameText.setText(context.getResources().getString(R.string.send_time));
                break;
            default:
                break;
        }

        // The time flow restarts on the main looper 250 ms later, which refetches server time and
        // reopens the slot picker for the new type.
        new Handler(Looper.getMainLooper()).postDelayed(this::onBuyTypeChangedDelayed, 250L);
    }

    private void onBuyTypeChangedDelayed() {
        fetchServerTime();
    }

    /**
     * Redraws image, discount tag and price for the matched goods in the same style as updateUI;
     * null hides the tag and shows "¥--".
     */
    private void setSelectedGoods(GoodsBean goodsBean) {
        selectedGoods = goodsBean;

        if (selectedGoods != null) {
            GlideUtils.loadRoundedImage(context, productImage, selectedGoods.getImgPath());
            discountTag.setVisibility(selectedGoods.isDiscount() ? View.VISIBLE : View.GONE);
            SpanUtils spanUtils = SpanUtils.with(priceText)
                .append(String.format("¥%s", PriceFormatter.format(selectedGoods.getPrice())))
                .setForegroundColor(context.getResources().getColor(R.color.casamiel_brown))
                .setFontSize(18, true);

            if (selectedGoods.isDiscount()) {
                spanUtils.appendSpace(10)
                    .append(String.format("¥%s", PriceFormatter.format(selectedGoods.getCostPrice())))
                    .setForegroundColor(context.getResources().getColor(R.color.gray_888))
                    .setFontSize(12, true)
                    .setStrikethrough();
            }

            spanUtils.create();
        } else {
            discountTag.setVisibility(View.GONE);
            SpanUtils.with(priceText)
                .append(String.format("¥%s", "--"))
                .setForegroundColor(context.getResources().getColor(R.color.casamiel_brown))
                .setFontSize(18, true)
                .create();
        }
    }

    /**
     * Each of these three overrides calls the superclass first, then runs the deferred default
     * selection once if it is still pending.
     */
    @Override
    public void d() {
        super.d();
        if (pendingDefaultSelect) {
            initDefaultSelection();
            pendingDefaultSelect = false;
        }
    }

    @Override
    public void a(View anchorView) {
        super.a(anchorView);
        if (pendingDefaultSelect) {
            initDefaultSelection();
            pendingDefaultSelect = false;
        }
    }

    @Override
    public void a(int gravity) {
        super.a(gravity);
        if (pendingDefaultSelect) {
            initDefaultSelection();
            pendingDefaultSelect = false;
        }
    }

    /**
     * Ignored while the button has not been bound yet.
     */
    public void setButtonText(CharSequence text) {
        if (buyNowButton != null) {
            buyNowButton.setText(text);
        }
    }

    /**
     * onItemsSelected fires only when a full selection matches a goods; onBuyNow receives the
     * quantity from the amount view and the buy type id, day and hour as stored in the popup.
     */
    public interface BuyNowCallback {
        void onStoreClick();
        void onBuyNow(GoodsBean goodsBean, int quantity, int buyType, String day, String hour);
        void onItemsSelected(List<ItemBean> selectedItems, GoodsBean matchedGoods);
    }
}
