/*
 * Static helpers used across the app to open the result, home, group-buy, recharge and event
 * screens, gate them on login and card state, and show the standard prompt dialogs. User data such
 * as the login token, open token, member info, card list, two shopping carts, two freight rules
 * and happiness-tree info is cached as JSON strings in PreferenceHelper. Each sync method fetches
 * from an API, writes that JSON, then posts an EventBus event, and each getter parses the cached
 * JSON again on demand. Login is judged only by whether a token string is stored, so clearing it
 * makes every check here treat the user as logged out. Freight, order-timer, promotion-window and
 * pickup-time-list calculations build on that cached data and on a given server date.
 */
package com.dorvizo.casamiel.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dorvizo.casamiel.MyApplication;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.annotation.GrouponOrderTypeIndex;
import com.dorvizo.casamiel.iphoneDialog.IphoneAlertDialog;
import com.dorvizo.casamiel.iphoneDialog.IphoneDialogBuilder;
import com.dorvizo.casamiel.main.modle.bean.countrysend.QGSFreightRuleBean;
import com.dorvizo.casamiel.main.modle.bean.countrysend.QGSShoppingCartBean;
import com.dorvizo.casamiel.main.modle.bean.happytree.HappyTreeUserInfoBean;
import com.dorvizo.casamiel.main.modle.bean.home.ShopQRCodeBean;
import com.dorvizo.casamiel.main.modle.bean.my.CardInfoBean;
import com.dorvizo.casamiel.main.modle.bean.my.MemberInfoBean;
import com.dorvizo.casamiel.main.modle.bean.my.UTokenBean;
import com.dorvizo.casamiel.main.modle.bean.store.BannerInfoBean;
import com.dorvizo.casamiel.main.modle.bean.store.BuyTimeBean;
import com.dorvizo.casamiel.main.modle.bean.store.CurrentLocationBean;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;
import com.dorvizo.casamiel.main.modle.bean.takeout.WaiMaiCartBean;
import com.dorvizo.casamiel.main.modle.bean.takeout.WaiMaiFreightRuleBean;
import com.dorvizo.casamiel.main.modle.event.HappinessTreeUserInfoEvent;
import com.dorvizo.casamiel.main.modle.event.LoginEvent;
import com.dorvizo.casamiel.main.modle.event.QGSFreightRuleEvent;
import com.dorvizo.casamiel.main.modle.event.QGSShoppingCartEvent;
import com.dorvizo.casamiel.main.modle.event.WaiMaiFreightRuleEvent;
import com.dorvizo.casamiel.main.modle.event.WaimaiShoppingCartEvent;
import com.dorvizo.casamiel.main.popupwindow.MergeCardPopup;
import com.dorvizo.casamiel.main.ui.groupon.activity.MyGrouponActivity;
import com.dorvizo.casamiel.main.ui.home.activity.ChildrensDayActivity;
import com.dorvizo.casamiel.main.ui.home.activity.MainActivity;
import com.dorvizo.casamiel.main.ui.home.activity.SuccessActivity;
import com.dorvizo.casamiel.main.ui.my.activity.LoginActivity;
import com.dorvizo.casamiel.main.ui.my.activity.RechargeActivity;
import com.dorvizo.casamiel.main.ui.my.activity.SettingActivity;
import com.dorvizo.casamiel.net.netModel.OpenTokenBean;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AnimUtils;
import com.dorvizo.casamiel.utils.ContextAliveUtils;
import com.dorvizo.casamiel.utils.DateFormatUtils;
import com.dorvizo.casamiel.utils.DateUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.dorvizo.casamiel.utils.PreferenceHelper;
import com.dorvizo.casamiel.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.CardApi;
import unnamed.LoadingDialog;
import unnamed.MallApi;
import unnamed.SimpleApiCallback;
import unnamed.WaiMaiApi;

/**
 * 功能：通用方法
 */
public class AppCommon {
    /**
     * Log tag, used only for the debug dump at the end of both buildBuyTimeList overloads.
     */
    private static String TAG = "AppTool";
    /**
     * Last not-logged-in prompt built by showNotLoggedInDialog, kept so the next call can dismiss
     * it before the field is overwritten; it holds the Activity context it was built with.
     */
    private static IphoneAlertDialog dialog;
    /**
     * Merge-card popup shared across calls: showMergeCardPopup reuses it for a call from the same
     * context class and otherwise replaces it.
     */
    private static MergeCardPopup mergeCardPopup;

    /**
     * Opens SuccessActivity with successway and, when orderCode is non-empty, stores it under
     * "ordercode" for ways 6 and 7 and under "takecode" for every other way. For example, way 6
     * with "A1" gives ordercode=A1 and way 2 gives takecode=A1. The finish flag is passed to
     * ActivityUtils with the bundle.
     */
    public static void startSuccess(Context context, int successway, String orderCode, boolean finish) {
        Bundle bundle = new Bundle();
        bundle.putInt("successway", successway);
        if (!TextUtils.isEmpty(orderCode)) {
            switch (successway) {
                case 6:
                case 7:
                    bundle.putString("ordercode", orderCode);
                    break;
                default:
                    bundle.putString("takecode", orderCode);
                    break;
            }
        }
        ActivityUtils.startActivityWithBundleAndFinish(context, SuccessActivity.class, bundle, finish);
    }

    /**
     * Same successway-to-key switch as the shorter overload, plus the isShowCouponDialog flag; the
     * three overloads each repeat that switch, so a change to it must be made in every one.
     */
    public static void startSuccess(Context context, int successway, String orderCode, boolean isShowCouponDialog, boolean finish) {
        Bundle bundle = new Bundle();
        bundle.putInt("successway", successway);
        if (!TextUtils.isEmpty(orderCode)) {
            switch (successway) {
                case 6:
                case 7:
                    bundle.putString("ordercode", orderCode);
                    break;
                default:
                    bundle.putString("takecode", orderCode);
                    break;
            }
        }
        bundle.putBoolean("isShowCouponDialog", isShowCouponDialog);
        ActivityUtils.startActivityWithBundleAndFinish(context, SuccessActivity.class, bundle, finish);
    }

    /**
     * Adds the isShowCouponPic flag on top of the coupon-dialog flag; key names must match across
     * the overloads.
     */
    public static void startSuccess(Context context, int successway, String orderCode, boolean isShowCouponDialog, boolean isShowCouponPic, boolean finish) {
        Bundle bundle = new Bundle();
        bundle.putInt("successway", successway);
        if (!TextUtils.isEmpty(orderCode)) {
            switch (successway) {
                case 6:
                case 7:
                    bundle.putString("ordercode", orderCode);
                    break;
                default:
                    bundle.putString("takecode", orderCode);
                    break;
            }
        }
        bundle.putBoolean("isShowCouponDialog", isShowCouponDialog);
        bundle.putBoolean("isShowCouponPic", isShowCouponPic);
        ActivityUtils.startActivityWithBundleAndFinish(context, SuccessActivity.class, bundle, finish);
    }

    /**
     * Starts MainActivity with CLEAR_TOP, closes and animates out the caller, then optionally
     * switches an already existing MainActivity to an order tab.
     */
    public static void openMainActivity(Context context, boolean isOpenOrder, int index) {
        try {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(R.anim.tran_in, R.anim.tran_out);

            // The tab switch goes through the static MainActivity.instance, which is whatever
            // instance is set at this moment; when it is null the tab is not switched.
            if (isOpenOrder) {
                if (MainActivity.instance != null) {
                    MainActivity.instance.openOrderTab(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works only through MainActivity.instance; the context argument is not used, and nothing
     * happens when no instance is set.
     */
    public static void openNearbyStoreTab(Context context) {
        try {
            if (MainActivity.instance != null) {
                MainActivity.instance.openNearbyStoreTab();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shortcut that opens the group-buy list at index 0.
     */
    public static void openMyGroupon(Context context, boolean finish) {
        openMyGroupon(context, finish, 0);
    }

    public static void openMyGroupon(Context context, boolean finish, @GrouponOrderTypeIndex int index) {
        try {
            Intent intent = new Intent(context, MyGrouponActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putInt("index", index);
            intent.putExtras(bundle);
            context.startActivity(intent);
            if (finish) {
                ActivityCompat.finishAfterTransition((Activity) context);
            }
            ((Activity) context).overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recharge entry without a shop QR code.
     */
    public static void openRecharge(Context context) {
        openRecharge(context, null);
    }

    /**
     * Checks login first, then a member card. Logged out shows the login prompt, and logged in
     * without a type "1" or "2" card shows the bind-or-settings prompt. Only with both does
     * RechargeActivity open, carrying the QR bean under "shopqrcode" when one is given; the caller
     * is not finished.
     */
    public static void openRecharge(Context context, ShopQRCodeBean shopQrCodeBean) {
        if (isLoggedIn(context)) {
            if (hasVipCard(context)) {
                Bundle bundle = new Bundle();
                if (shopQrCodeBean != null) {
                    bundle.putSerializable("shopqrcode", shopQrCodeBean);
                }
                ActivityUtils.startActivityWithBundleAndFinish(context, RechargeActivity.class, bundle, false);
            } else {
                AppCommon.showBindCardOrSettingDialog(context);
            }
        } else {
            AppCommon.showNotLoggedInDialog(context);
        }
    }

    /**
     * A context that ContextAliveUtils reports as not alive gets nothing; otherwise the event page
     * opens with url when logged in, or the login prompt shows when not.
     */
    public static void openChildrensDay(Context context, String url) {
        if (ContextAliveUtils.isAlive(context)) {
            boolean isLoogedIn = isLoggedIn(context);
            if (isLoogedIn) {
                ChildrensDayActivity.start(context, url);
            } else {
                AppCommon.showNotLoggedInDialog(context);
            }
        }
    }

    /**
     * Login means a non-empty login token JSON is cached; the token's content or expiry is not
     * examined here.
     */
    public static boolean isLoggedIn(Context context) {
        UTokenBean uToken = getUToken(context);
        return uToken != null;
    }

    /**
     * True when the cached card list parses to at least one card; an empty cache or malformed JSON
     * makes getCardList return null, which gives false.
     */
    public static boolean hasCards(Context context) {
        List<CardInfoBean> cards = getCardList(context);
        return (cards != null && cards.size() > 0);
    }

    /**
     * True only when the cached list holds a card of type "1" or "2", as chosen by getVipCard.
     */
    public static boolean hasVipCard(Context context) {
        CardInfoBean vipCard = getVipCard(context);
        return vipCard != null;
    }

    /**
     * The current store is held in memory on the Application object, not in preferences; null is
     * returned when no Application instance exists.
     */
    public static StoreBean getCurrentStore() {
        if (MyApplication.getInstance() == null) {
            return null;
        }
        return MyApplication.getInstance().getCurrentStore();
    }

    public static void setCurrentStore(StoreBean currentStore) {
        if (MyApplication.getInstance() != null) {
            MyApplication.getInstance().setCurrentStore(currentStore);
        }
    }

    /**
     * Same in-memory pattern as the current store; setCurrentLocation below drops the value when
     * no Application instance exists.
     */
    public static CurrentLocationBean getCurrentLocation() {
        if (MyApplication.getInstance() == null) {
            return null;
        }
        return MyApplication.getInstance().getCurrentLocation();
    }

    public static void setCurrentLocation(CurrentLocationBean currentLocation) {
        if (MyApplication.getInstance() != null) {
            MyApplication.getInstance().setCurrentLocation(currentLocation);
        }
    }

    /**
     * 显示未登录提示框
     */
    public static void showNotLoggedInDialog(final Context context) {
        try {
            // Only an Activity context that is still alive gets the prompt; any other context
            // shows nothing.
            if (context instanceof Activity) {
                if (ContextAliveUtils.isAlive(context)) {
                    // The old prompt is dismissed before the static field is replaced, because
                    // once overwritten it can no longer be reached and would stay shown alongside
                    // the new one.
                    dismissDialogSafely(dialog);
                    dialog = new IphoneDialogBuilder(context)
                            .setTitleText("提示")
                            .setMessageText("您还没有登录，请先登录！")
                            .setPositiveButtonText("确定", (dialogInterface, which) -> {
                                dialogInterface.dismiss();
                                ActivityUtils.startActivity(context, LoginActivity.class);
                            })
                            .setNegativeButtonText("取消", (dialogInterface, which) -> {
                                dialogInterface.dismiss();
                            })
                            .getDialog();
                    dialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unwraps one ContextWrapper layer to reach the context the dialog was built on, and dismisses
     * only when that context is still alive, so a dialog whose Activity has gone away is left
     * untouched. A null dialog is ignored and any exception is logged.
     */
    private static void dismissDialogSafely(IphoneAlertDialog dialog) {
        try {
            if (null != dialog) {
                Context baseContext = dialog.getContext() instanceof ContextWrapper
                        ? ((ContextWrapper) dialog.getContext()).getBaseContext() : dialog.getContext();
                if (ContextAliveUtils.isAlive(baseContext)) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示未绑卡提示框
     */
    public static void showBindCardDialog(final Context context) {
        try {
            if (context instanceof Activity) {
                // Information only: its one button just closes the dialog. A fresh dialog is built
                // on each call and is not stored, so repeated calls can stack prompts.
                new IphoneDialogBuilder(context)
                        .setTitleText("提示")
                        .setMessageText("您还没有绑定蜜儿卡（会员卡），请先绑定蜜儿卡（会员卡）！")
                        .setPositiveButtonText("我知道了", (dialogInterface, which) -> {
                            dialogInterface.dismiss();
                        })
                        .getDialog().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示未绑卡提示框，可前往设置
     */
    public static void showBindCardOrSettingDialog(final Context context) {
        try {
            if (context instanceof Activity) {
                // Unlike showBindCardDialog, confirm leads to SettingActivity, where the user can
                // apply for or bind the card.
                new IphoneDialogBuilder(context)
                        .setTitleText("提示")
                        .setMessageText("您还没有绑定蜜儿卡（会员卡），请先前往设置申请或绑定蜜儿卡（会员卡）！")
                        .setPositiveButtonText("确定", (dialogInterface, which) -> {
                            dialogInterface.dismiss();
                            ActivityUtils.startActivity(context, SettingActivity.class);
                        })
                        .setNegativeButtonText("取消", (dialogInterface, which) -> {
                            dialogInterface.dismiss();
                        })
                        .getDialog().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示余额不足提示框
     */
    public static void showInsufficientBalanceDialog(Context context) {
        try {
            if (context instanceof Activity) {
                new IphoneDialogBuilder(context)
                        .setTitleText("提示")
                        .setMessageText("蜜儿卡（会员卡）余额不足！请充值。")
                        .setPositiveButtonText("去充值", (dialogInterface, which) -> {
                            dialogInterface.dismiss();
                            // Routes through openRecharge, which checks login and member card
                            // again before opening RechargeActivity.
                            AppCommon.openRecharge(context);
                        })
                        .setNegativeButtonText("取消", (dialogInterface, which) -> {
                            dialogInterface.dismiss();
                        })
                        .getDialog().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示充值提示框
     */
    public static void showRechargeDialog(Context context) {
        // Alias that shows the same insufficient-balance prompt.
        showInsufficientBalanceDialog(context);
    }

    /**
     * 同步卡信息
     */
    public static void syncCardInfo() {
        // No request is made without a cached login token.
        if (!isLoggedIn(MyApplication.getInstance())) {
            return;
        }

        // On success the fresh list replaces the cached card JSON and a LoginEvent is posted. On
        // error, only code -42 (isCardMergeRequired) triggers the merge flow, and other errors are
        // dropped silently.
        CardApi.getInstance().getMyCardV3(MyApplication.getInstance(), false, new SimpleApiCallback<List<CardInfoBean>>() {

            @Override
            public void onError(int errorCode, String message) {
                if (isCardMergeRequired(errorCode)) {
                    // After a successful merge, syncCardInfo runs again to fetch and cache the
                    // merged list. A failed merge request is reported through handleErrorCode and
                    // is not retried.
                    AppCommon.mergeCards(Utils.getAppContext(), new SimpleApiCallback<String>() {
                        @Override
                        public void onError(int errorCode, String message) {
                            AppUtils.handleErrorCode(Utils.getAppContext(), errorCode, message);
                        }

                        @Override
                        public void onSuccess(String msg) {
                            syncCardInfo();
                        }
                    });
                }
            }

            @Override
            public void onSuccess(List<CardInfoBean> cardList) {
                // This JSON array is what getCardList, hasCards and getVipCard parse later.
                PreferenceHelper.getInstance(MyApplication.getInstance())
                        .setCardInfo(new Gson().toJson(cardList));
                EventBus.getDefault().post(new LoginEvent());
            }
        });
    }

    /**
     * 同步外卖购物车
     *
     * @param storeId   门店id
     * @param eventType 随购物车事件发出的类型
     */
    public static void syncWaimaiCart(int storeId, int eventType) {
        if (!AppCommon.isLoggedIn(MyApplication.getInstance())) {
            return;
        }

        // The cart is fetched per store; storeId is the only request parameter.
        Map<String, Object> map = new HashMap<>();
        map.put("storeId", storeId);
        WaiMaiApi.getInstance().getMyShoppingCart(MyApplication.getInstance(), map, new SimpleApiCallback<List<WaiMaiCartBean>>() {
            @Override
            public void onError(int errorCode, String message) {
            }

            @Override
            public void onSuccess(List<WaiMaiCartBean> cartList) {
                // After caching, the list is re-read through getWaimaiCart instead of using
                // cartList directly, so the event carries the same parsed data later readers will
                // see; eventType goes to subscribers unchanged. Errors leave the old cache in
                // place and post nothing.
                try {
                    PreferenceHelper.getInstance(MyApplication.getInstance()).setWaimaiShoppingCartInfo(new Gson().toJson(cartList));
                    ArrayList<WaiMaiCartBean> waimaiCart = getWaimaiCart(MyApplication.getInstance());
                    EventBus.getDefault().post(new WaimaiShoppingCartEvent(eventType, waimaiCart));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns null, not an empty list, both when nothing is cached and when the JSON is malformed,
     * so callers must check for null.
     */
    public static ArrayList<WaiMaiCartBean> getWaimaiCart(Context context) {
        ArrayList<WaiMaiCartBean> currCartList;
        String strCartInfo = PreferenceHelper.getInstance(context).getWaimaiShoppingCartInfo();
        if (!TextUtils.isEmpty(strCartInfo)) {
            try {
                Gson gson = new Gson();
                currCartList = gson.fromJson(strCartInfo, new TypeToken<List<WaiMaiCartBean>>() {
                }.getType());
                return currCartList;
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 同步外卖配送标准
     */
    public static void syncWaimaiFreightRule(Context context) {
        // Not gated on login. A successful fetch caches the rule and posts WaiMaiFreightRuleEvent
        // to signal that getWaimaiFreightRule now has data; errors leave the cache as it was.
        WaiMaiApi.getInstance().getFreightRule(context, new SimpleApiCallback<WaiMaiFreightRuleBean>() {
            @Override
            public void onError(int errorCode, String message) {
            }

            @Override
            public void onSuccess(WaiMaiFreightRuleBean freightRule) {
                PreferenceHelper.getInstance(context).setFreightRuleInfo(new Gson().toJson(freightRule));
                EventBus.getDefault().post(new WaiMaiFreightRuleEvent());
            }
        });
    }

    /**
     * 获取外卖配送标准
     */
    public static WaiMaiFreightRuleBean getWaimaiFreightRule(Context context) {
        WaiMaiFreightRuleBean freightRule;
        String freightRuleJson = PreferenceHelper.getInstance(context).getFreightRuleInfo();
        // An empty cache starts an asynchronous sync and returns null at once; the rule becomes
        // readable on a later call, after WaiMaiFreightRuleEvent.
        if (TextUtils.isEmpty(freightRuleJson)) {
            syncWaimaiFreightRule(context);
            return null;
        } else {
            freightRule = new Gson().fromJson(freightRuleJson, WaiMaiFreightRuleBean.class);
            return freightRule;
        }
    }

    /**
     * 计算外卖配送费
     */
    public static double calcWaimaiFreight(Context context, double currentTotalPrice) {
        // Fallback tiers, used when no rule is cached or no range matches: below 60 costs 5, 60 up
        // to but not including 100 costs 3, and 100 or more is free. For example, a 75 total with
        // no rule gives 3.
        double freight = 0.00;
        // 没有匹配的配送标准时使用的默认运费
        if (currentTotalPrice < 60) {
            freight = 5;
        } else if (currentTotalPrice < 100) {
            freight = 3;
        }

        // When the cache is empty this call starts syncWaimaiFreightRule, so the first calculation
        // after install or a cache wipe uses the fallback tiers.
        WaiMaiFreightRuleBean rule = getWaimaiFreightRule(context);
        if (rule != null) {
            // A total at or above freeMoney is free regardless of ranges; otherwise the first
            // range with min <= total < max wins. For example, with freeMoney 80 and ranges [0,30)
            // -> 6 and [30,80) -> 4, a 50 total gives 4 and an 80 total gives 0.
            if (currentTotalPrice >= rule.getFreeMoney()) {
                return 0.00;
            } else {
                List<WaiMaiFreightRuleBean.FreightRuleListBean> ruleList = rule.getFreightRuleList();
                for (WaiMaiFreightRuleBean.FreightRuleListBean ruleBean : ruleList) {
                    if (currentTotalPrice >= ruleBean.getMinMoney() && currentTotalPrice < ruleBean.getMaxMoney()) {
                        return ruleBean.getFreightMoney();
                    }
                }
            }
        }

        // Reached when there is no rule or when no range contains the total, for example a total
        // below every range's minimum.
        return freight;
    }

    /**
     * 同步全国送购物车
     */
    public static void syncQgsCart() {
        if (!AppCommon.isLoggedIn(MyApplication.getInstance())) {
            return;
        }
        // On success the cart JSON is cached and the event carries the list re-parsed from that
        // cache; errors are ignored and post nothing.
        MallApi.getInstance().getShoppingCartList(MyApplication.getInstance(), new SimpleApiCallback<List<QGSShoppingCartBean>>() {
            @Override
            public void onSuccess(List<QGSShoppingCartBean> shoppingCartList) {
                PreferenceHelper.getInstance(MyApplication.getInstance()).setShoppingCartInfo(new Gson().toJson(shoppingCartList));
                EventBus.getDefault().post(new QGSShoppingCartEvent(getQgsCartList(MyApplication.getInstance())));
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    /**
     * 同步全国送配送标准
     */
    public static void syncQgsFreightRule(Context context) {
        // Stored under a separate key (setFreightRuleInfoQgs), apart from the takeout rule. As
        // with the takeout sync, no login is needed and errors change nothing.
        MallApi.getInstance().getFreightRule(context, new SimpleApiCallback<QGSFreightRuleBean>() {
            @Override
            public void onError(int errorCode, String message) {
            }

            @Override
            public void onSuccess(QGSFreightRuleBean freightRule) {
                PreferenceHelper.getInstance(context).setFreightRuleInfoQgs(new Gson().toJson(freightRule));
                EventBus.getDefault().post(new QGSFreightRuleEvent());
            }
        });
    }

    /**
     * 获取全国送配送标准
     */
    public static QGSFreightRuleBean getQgsFreightRule(Context context) {
        QGSFreightRuleBean freightRule;
        String freightRuleJson = PreferenceHelper.getInstance(context).getFreightRuleInfoQgs();
        // Same lazy pattern as the takeout rule: an empty cache starts a sync and returns null for
        // this call.
        if (TextUtils.isEmpty(freightRuleJson)) {
            syncQgsFreightRule(context);
            return null;
        } else {
            freightRule = new Gson().fromJson(freightRuleJson, QGSFreightRuleBean.class);
            return freightRule;
        }
    }

    /**
     * 计算全国送配送费
     */
    public static double calcQgsFreight(Context context, double currentTotalPrice) {
        // Fallback when no rule is cached: a total below 88 costs 6, and anything else is free.
        double freight = 0.00;
        // 没有配送标准时使用的默认运费
        if (currentTotalPrice < 88) {
            freight = 6;
        }

        QGSFreightRuleBean rule = getQgsFreightRule(context);
        if (rule != null) {
            // A cached rule overrides the fallback completely. A total at or above
            // youxuanOrderMoney is free and any other pays the single youxuanFreightMoney; with a
            // threshold of 99 and a fee of 8, a total of 60 gives 8 and a total of 99 gives 0.
            freight = 0.00;
            if (currentTotalPrice >= rule.getYouxuanOrderMoney().doubleValue()) {
                freight = 0.00;
            } else {
                freight = rule.getYouxuanFreightMoney().doubleValue();
            }
        }
        return freight;
    }

    /**
     * 获取全国送购物车
     */
    public static List<QGSShoppingCartBean> getQgsCartList(Context context) {
        // Unlike getWaimaiCart and getCardList, this never returns null: an empty cache gives an
        // empty list. Each array element is parsed on its own, and a JSON error keeps the items
        // parsed before it.
        List<QGSShoppingCartBean> currCartList = new ArrayList<>();
        String shoppingCartJson = PreferenceHelper.getInstance(context).getShoppingCartInfo();
        if (!TextUtils.isEmpty(shoppingCartJson)) {
            try {
                JSONArray orderArray = new JSONArray(shoppingCartJson);
                for (int i = 0; i < orderArray.length(); i++) {
                    QGSShoppingCartBean order = new Gson().fromJson(orderArray.getJSONObject(i).toString(), QGSShoppingCartBean.class);
                    currCartList.add(order);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return currCartList;
    }

    /**
     * Defaults: errors are shown and no callback is given, so success posts an event.
     */
    public static void syncHappinessTree(Context context, boolean firstSync) {
        syncHappinessTree(context, firstSync, true);
    }

    /**
     * No callback, so a successful sync posts HappinessTreeUserInfoEvent.
     */
    public static void syncHappinessTree(Context context, boolean firstSync, boolean isShowError) {
        syncHappinessTree(context, firstSync, isShowError, null);
    }

    /**
     * Errors are shown, and success goes to the callback instead of the event bus.
     */
    public static void syncHappinessTree(Context context, boolean firstSync, ApiCallback<HappyTreeUserInfoBean> callback) {
        syncHappinessTree(context, firstSync, true, callback);
    }

    /**
     * Fetches happiness-tree user info, with firstSync passed to the API, and caches it. On
     * success a given callback is notified and no event is posted; without a callback,
     * HappinessTreeUserInfoEvent is posted instead, so exactly one of the two sees each success.
     * Errors go to handleErrorCode when isShowError is set and to any callback. onFinish reaches
     * the callback after the base class's own handling.
     */
    public static void syncHappinessTree(Context context, boolean firstSync, boolean isShowError, ApiCallback<HappyTreeUserInfoBean> callback) {
        ApiClient.getInstance().getHappinessTreeUserInfo(context, firstSync, new SimpleApiCallback<HappyTreeUserInfoBean>() {
            @Override
            public void onError(int errorCode, String message) {
                if (isShowError) {
                    AppUtils.handleErrorCode(context, errorCode, message);
                }

                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }

            @Override
            public void onSuccess(HappyTreeUserInfoBean userInfo) {
                // The cache is written before anyone is notified, so getHappinessTreeUserInfo
                // already returns the new data inside listeners.
                PreferenceHelper.getInstance(context).setHappinessTreeUserInfo(new Gson().toJson(userInfo));
                if (callback == null) {
                    EventBus.getDefault().post(new HappinessTreeUserInfoEvent());
                }

                if (callback != null) {
                    callback.onSuccess(userInfo);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * Null when nothing is cached; reads only the JSON written by syncHappinessTree.
     */
    public static HappyTreeUserInfoBean getHappinessTreeUserInfo(Context context) {
        HappyTreeUserInfoBean userInfo;
        String userInfoJson = PreferenceHelper.getInstance(context).getHappinessTreeUserInfo();
        if (TextUtils.isEmpty(userInfoJson)) {
            return null;
        } else {
            userInfo = new Gson().fromJson(userInfoJson, HappyTreeUserInfoBean.class);
            return userInfo;
        }
    }

    /**
     * Empties the login token, member info, card list and project order info; the getters here
     * treat an empty string as absent. The carts, freight rules, open token and happiness-tree
     * info are not touched.
     */
    public static void clearUserCache(Context context) {
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
        preferenceHelper.setLoginToken("");
        preferenceHelper.setMemberInfo("");
        preferenceHelper.setCardInfo("");
        preferenceHelper.setProjectOrderInfo("");
    }

    /**
     * A null context falls back to the Application instance. Null is returned when no open token
     * is cached.
     */
    public static OpenTokenBean getOpenToken(Context context) {
        Context context2;
        if (context == null) {
            context2 = MyApplication.getInstance();
        } else {
            context2 = context;
        }

        String openTokenInfo = PreferenceHelper.getInstance(context2).getOpenToken();
        if (TextUtils.isEmpty(openTokenInfo)) {
            return null;
        }

        OpenTokenBean openToken = new Gson().fromJson(openTokenInfo, OpenTokenBean.class);
        return openToken;
    }

    /**
     * A missing token counts as expired, as does one whose isExpire() returns true.
     */
    public static boolean isOpenTokenExpired(Context context) {
        OpenTokenBean openToken = getOpenToken(context);
        return (openToken == null || openToken.isExpire());
    }

    /**
     * Parsed again from preferences on every call; isLoggedIn relies on this returning null for an
     * empty string.
     */
    public static UTokenBean getUToken(Context context) {
        String tokenInfo = PreferenceHelper.getInstance(context).getLoginToken();
        if (TextUtils.isEmpty(tokenInfo)) {
            return null;
        }

        UTokenBean loginToken = new Gson().fromJson(tokenInfo, UTokenBean.class);
        return loginToken;
    }

    /**
     * Null when no member info JSON is cached.
     */
    public static MemberInfoBean getMemberInfo(Context context) {
        MemberInfoBean memberInfo;
        String memberInfoJson = PreferenceHelper.getInstance(context).getMemberInfo();
        if (TextUtils.isEmpty(memberInfoJson)) {
            return null;
        } else {
            memberInfo = new Gson().fromJson(memberInfoJson, MemberInfoBean.class);
            return memberInfo;
        }
    }

    /**
     * 获取所有卡信息
     */
    public static List<CardInfoBean> getCardList(Context context) {
        List<CardInfoBean> cardList;
        // Returns null both for an empty cache and for malformed JSON, and the error path also
        // drops any cards parsed before it. hasCards and getVipCard therefore treat both cases as
        // having no cards.
        String cardInfoJson = PreferenceHelper.getInstance(context).getCardInfo();
        if (TextUtils.isEmpty(cardInfoJson)) {
            return null;
        }

        try {
            cardList = new ArrayList<>();
            JSONArray orderArray = new JSONArray(cardInfoJson);
            for (int i = 0; i < orderArray.length(); i++) {
                CardInfoBean card = new Gson().fromJson(orderArray.getJSONObject(i).toString(), CardInfoBean.class);
                cardList.add(card);
            }
            return cardList;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取蜜儿会员卡信息
     */
    public static CardInfoBean getVipCard(Context context) {
        // The first card of type "1" or "2" in cached order is returned; type "3" cards are never
        // returned here.
        List<CardInfoBean> cardList = getCardList(context);
        if (cardList != null && cardList.size() > 0) {
            for (int i = 0; i < cardList.size(); i++) {
                CardInfoBean card = cardList.get(i);
                if (TextUtils.equals("1", card.getCardtype())
                        || TextUtils.equals("2", card.getCardtype())) {
                    return card;
                }
            }
        }
        return null;
    }

    /**
     * Requires a cached login token and a live context, else it does nothing and the callback is
     * never called. It fetches the card list again through getMyCard with true, sorts out the
     * member and gift cards, and hands them to the popup. A failed fetch is reported through
     * handleErrorCode and does not reach the callback.
     */
    public static void mergeCards(Context context, ApiCallback<String> callback) {
        if ((isLoggedIn(context)) && ContextAliveUtils.isAlive(context)) {
            CardApi.getInstance().getMyCard(context, true, new SimpleApiCallback<List<CardInfoBean>>() {
                @Override
                public void onError(int errorCode, String message) {
                    AppUtils.handleErrorCode(context, errorCode, message);
                }

                @Override
                public void onSuccess(List<CardInfoBean> cards) {
                    CardInfoBean vipCard = null;
                    CardInfoBean giftCard = null;
                    // When several cards fall in one group, the last in list order is kept: types
                    // "1"/"2" as the member card and "3" as the gift card. Either may remain null
                    // and is passed on as null.
                    for (CardInfoBean card : cards) {
                        if (TextUtils.equals("1", card.getCardtype())
                                || TextUtils.equals("2", card.getCardtype())) {
                            vipCard = card;
                            continue;
                        }
                        if (TextUtils.equals("3", card.getCardtype())) {
                            giftCard = card;
                            continue;
                        }
                    }
                    showMergeCardPopup(context, vipCard, giftCard, callback);
                }
            });
        }
    }

    private static void showMergeCardPopup(Context context, CardInfoBean vipCard, CardInfoBean giftCard,
                                           ApiCallback<String> callback) {
        if (ContextAliveUtils.isAlive(context)) {
            // The popup is reused only when it exists, m() is true and its context has the same
            // class as this one, with classes compared and not instances; then its cards are
            // updated in place.
            if (mergeCardPopup != null && mergeCardPopup.m()
                    && context.getClass().equals(mergeCardPopup.getContext().getClass())) {
                mergeCardPopup.updateCards(vipCard, giftCard);
                if (!mergeCardPopup.m()) {
                    mergeCardPopup.d();
                }
            } else {
                // Any previous popup for which m() is true gets H() before the reference is
                // replaced by a new popup built with the AnimUtils show and dismiss animations.
                if (mergeCardPopup != null && mergeCardPopup.m()) {
                    mergeCardPopup.H();
                }
                mergeCardPopup = null;
                mergeCardPopup = new MergeCardPopup(context, vipCard, giftCard);
                mergeCardPopup
                        .a(AnimUtils.createShowAnimation())
                        .b(AnimUtils.createDismissAnimation());
                mergeCardPopup.setOnButtonClickListener((popup, v) -> {
                    // The button sends the merge request. A failure goes to the callback and
                    // leaves the popup alone; on success H() runs on the popup and
                    // showMergeSuccess is delayed by popup.r().getDuration().
                    CardApi.getInstance().mergeCard(context, new SimpleApiCallback<String>() {
                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if (callback != null) {
                                callback.onError(errorCode, errorMessage);
                            }
                        }

                        @Override
                        public void onSuccess(String message) {
                            popup.H();
                            Utils.postDelayed(() -> showMergeSuccess(callback, message), popup.r().getDuration());
                        }
                    });
                });
                mergeCardPopup.d();
            }
        }
    }

    private static void showMergeSuccess(ApiCallback callback, String message) {
        if (callback != null) {
            // An empty server message is replaced by a default congratulation text; without a
            // callback nothing happens.
            callback.onSuccess(TextUtils.isEmpty(message) ? "恭喜您蜜儿卡与幸福卡合并成功!" : message);
        }
    }

    /**
     * True when fewer than 10 minutes have passed since orderTime, so 9.5 gives true and 10.0
     * gives false. A parse failure also gives true, so an unreadable time counts as inside the
     * window.
     */
    public static boolean isWithinTenMinutes(String orderTime) {
        try {
            float minutesSince = DateUtils.minutesSince(orderTime);
            if (minutesSince < 10) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * Same rule as isWithinTenMinutes with a 3-minute limit, including true on a parse failure.
     */
    public static boolean isWithinThreeMinutes(String orderTime) {
        try {
            float minutesSince = DateUtils.minutesSince(orderTime);
            if (minutesSince < 3) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    public static long remainingMillis(String orderTime) {
        // Milliseconds left of a 10-minute window (600000 ms), floored at 0; with 4 minutes
        // elapsed this gives 360000, and past 10 minutes it gives 0.
        long remainingMillis = 10 * 60000 - DateUtils.millisSince(orderTime);
        return (remainingMillis > 0 ? remainingMillis : 0);
    }

    /**
     * True only when IS_HONGZHO is set, a member card is cached, and the given date (or now, when
     * date is null) lies in a fixed window that includes its start and excludes its end. Any
     * exception gives false.
     */
    public static boolean isInAprilPromotion(Context context, boolean IS_HONGZHO, Date date) {
        if (IS_HONGZHO && AppCommon.hasVipCard(context)) {
            try {
                long startTime = DateUtils.parseMillis("2019-04-19 00:00:00");
                long endTime = DateUtils.parseMillis("2019-05-01 00:00:00");
                Calendar instance = Calendar.getInstance();
                if (date != null) {
                    instance.setTime(date);
                }
                long currTime = instance.getTime().getTime();
                if (currTime >= startTime && currTime < endTime) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same window test as the April check, without the flag or card conditions; a null date means
     * now.
     */
    public static boolean isInMayPromotion(Date date) {
        try {
            long startTime = DateUtils.parseMillis("2019-05-15 00:00:00");
            long endTime = DateUtils.parseMillis("2019-06-06 00:00:00");
            Calendar instance = Calendar.getInstance();
            if (date != null) {
                instance.setTime(date);
            }
            long currTime = instance.getTime().getTime();
            if (currTime >= startTime && currTime < endTime) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static LoadingDialog createLoadingDialog(Context context) {
        // Returns a LoadingDialog lambda, so no dialog is built here; each call of its method
        // builds and shows a new one through buildLoadingDialog.
        return () -> buildLoadingDialog(context);
    }

    private static Dialog buildLoadingDialog(Context context) {
        // Shows a "please wait" loading dialog through AppUtils.showLoading and returns it so the
        // caller can dismiss it.
        return AppUtils.showLoading(context, "请稍候...");
    }

    public static ArrayList<BuyTimeBean> buildBuyTimeList(Date serverDate, int reserveType, int reserveDayNum, boolean isMeiTuan) {
        ArrayList<BuyTimeBean> list = new ArrayList<>();

        // The first bookable hour of each later day: 08:00 for reserveType 1 and 09:00 otherwise.
        // Two hours are added to it further down, so the first slot starts at 10:00 or 11:00.
        String startHour = "09:00";

        if (reserveType == 1) {
            startHour = "08:00";
        }

        Calendar instance = Calendar.getInstance();
        if (serverDate != null) {
            instance.setTime(serverDate);
        }

        // The base is 7 days. When the base date falls in a fixed window, the count grows to the
        // day-of-year gap up to a fixed target day if that gap exceeds 7; the gap uses day-of-year
        // only, so both dates are assumed to be in one year.
        int count = 7;
        long startTime = DateUtils.parseMillis("2019-10-16 00:00:00");
        long endTime = DateUtils.parseMillis("2019-11-08 00:00:00");
        long currTime = DateUtils.toMillis(instance.getTime());
        if (currTime >= startTime && currTime < endTime) {
            int dayOfYear = instance.get(Calendar.DAY_OF_YEAR);
            Calendar midCal = Calendar.getInstance();
            Date date2 = DateUtils.parseDate("2019-12-01 00:00:00");
            midCal.setTime(date2);
            int preDay = midCal.get(Calendar.DAY_OF_YEAR) - dayOfYear;
            if (preDay > count) {
                count = preDay;
            }
        }
        for (int i = 0; i < count; i++) {
            String currDateTime = DateUtils.formatDate(instance.getTime(), 2);
            String currDate = DateUtils.formatDate(currDateTime, 6);
            String currTime2 = DateUtils.formatDate(currDateTime, 1);
            if (i == 0) {
                // For non-MeiTuan orders no entry is made for today: the calendar skips
                // reserveDayNum days (at least 1) and i jumps ahead to match. A base time at 19:00
                // or later skips one more day. For example, reserveDayNum 1 at 20:00 skips two
                // days, and the first entry gets i=2.
                if (!isMeiTuan) {
                    instance.add(Calendar.DAY_OF_MONTH, (reserveDayNum > 0 ? reserveDayNum : 1));
                    i += (reserveDayNum > 0 ? reserveDayNum - 1 : 0);
                    if (instance.get(Calendar.HOUR_OF_DAY) >= 19) { // 大于等于19点，
                        instance.add(Calendar.DAY_OF_MONTH, 1);
                        i += 1;
                    }
                    continue;
                } else {
                    // For MeiTuan today, the time strings are compared lexicographically. Before
                    // startHour the day starts at startHour, at 20:00 or later today is skipped,
                    // and otherwise the time is cut to the whole hour.
                    if (currTime2.compareTo(startHour) < 0) {
                        instance.setTime(DateUtils.parseDate(String.format("%s %s:00", currDate, startHour)));
                    } else if (currTime2.compareTo("20:00") >= 0) {
                        instance.add(Calendar.DAY_OF_MONTH, 1);
                        continue;
                    } else {
                        int hour = instance.get(Calendar.HOUR_OF_DAY);
                        int minute = instance.get(Calendar.MINUTE);
                        // Between 18:00 and 20:00 the start is pinned to 18:00. For example, at
                        // 19:30 the first slot is 20:00-21:00, while at 17:30 it starts from
                        // 17:00, giving 19:00-20:00 and 20:00-21:00.
                        if (hour >= 18 && hour < 20) {
                            instance.setTime(DateUtils.parseDate(String.format("%s 18:00:00", currDate)));
                        } else {
                            instance.setTime(DateUtils.parseDate(String.format("%s %s:%s:00", currDate, hour, "00")));
                        }
                    }
                }
            } else {
                // Every day after the first starts from startHour of the date the calendar has
                // reached.
                instance.setTime(DateUtils.parseDate(String.format("%s %s:00", currDate, startHour)));
            }
            // Slots begin two hours after the chosen start.
            instance.add(Calendar.HOUR_OF_DAY, 2);
            String mtDateTime = DateUtils.formatDate(instance.getTime(), 2);
            String mtDate = DateUtils.formatDate(mtDateTime, 6);
            String mtTime = DateUtils.formatDate(mtDateTime, 1);
            BuyTimeBean buyTime = new BuyTimeBean();
            buyTime.setDay(mtDate);
            // Names depend on the loop index, not on the real date gap: i 0 is today, i 1 is
            // tomorrow, and later entries get a formatted date.
            if (i == 0) {
                buyTime.setName("今日");
            } else if (i == 1) {
                buyTime.setName("明日");
            } else {
                buyTime.setName(DateUtils.formatDate(mtDate, 11));
            }
            // Entries before the reservation lead time are listed but disabled; with reserveDayNum
            // 3 the entries at i 1 and 2 are disabled and the one at i 3 is enabled.
            if (i > 0 && (reserveDayNum - i) > 0) {
                buyTime.setEnable(false);
            } else {
                buyTime.setEnable(true);
            }
            buyTime.setLunar(DateFormatUtils.toLunar(instance.get(Calendar.YEAR),
                    instance.get(Calendar.MONTH) + 1, instance.get(Calendar.DAY_OF_MONTH)));
            // Adds one-hour ranges until the slot start reaches 21:00. For example, starting at
            // 11:00 gives ten ranges, 11:00-12:00 through 20:00-21:00.
            while (mtTime.compareTo("21:00") < 0) {
                instance.add(Calendar.HOUR_OF_DAY, 1);
                String currentDateTime = DateUtils.formatDate(instance.getTime(), 2);
                String currentTime = DateUtils.formatDate(currentDateTime, 1);
                ArrayList<String> times = buyTime.getHours();
                if (times == null) {
                    times = new ArrayList<>();
                }
                times.add(String.format("%s-%s", mtTime, currentTime));
                mtTime = currentTime;
                buyTime.setHours(times);
            }
            list.add(buyTime);
            // Moves to the next day; the next iteration resets the time to startHour.
            instance.add(Calendar.DAY_OF_MONTH, 1);
        }

        LogUtils.debug(TAG, "BuyTime: " + new Gson().toJson(list));
        return list;
    }

    public static ArrayList<BuyTimeBean> buildBuyTimeList(Date serverDate, int reserveType) {
        ArrayList<BuyTimeBean> list = new ArrayList<>();

        // Opening and cutoff times: 08:15 to 20:15 for reserveType 1, and 08:00 to 19:50 for other
        // types.
        String startHour = "08:15";
        String endHour = "20:15";

        if (reserveType != 1) {
            startHour = "08:00";
            endHour = "19:50";
        }

        Calendar instance = Calendar.getInstance();
        if (serverDate != null) {
            instance.setTime(serverDate);
        }

        for (int i = 0; i < 7; i++) {
            String currDateTime = DateUtils.formatDate(instance.getTime(), 2);
            String currDate = DateUtils.formatDate(currDateTime, 6);
            String currTime = DateUtils.formatDate(currDateTime, 1);
            if (i == 0) {
                // Before opening, today starts at opening time. After the cutoff, today is
                // skipped, and the next iteration (i 1, named tomorrow) starts at the next day's
                // opening time.
                if (currTime.compareTo(startHour) < 0) {
                    instance.setTime(DateUtils.parseDate(String.format("%s %s:00", currDate, startHour)));
                } else if (currTime.compareTo(endHour) > 0) {
                    instance.add(Calendar.DAY_OF_MONTH, 1);
                    continue;
                }
            } else {
                instance.setTime(DateUtils.parseDate(String.format("%s %s:00", currDate, startHour)));
            }
            // Lead time of 15 minutes for reserveType 1 and 40 otherwise, added to either the
            // current time or the opening time. The current minute is kept, so at 12:07 with type
            // 1 the slots are 12:22, 12:37 and so on.
            instance.add(Calendar.MINUTE, (reserveType == 1 ? 15 : 40));
            String mtDateTime = DateUtils.formatDate(instance.getTime(), 2);
            String mtDate = DateUtils.formatDate(mtDateTime, 6);
            String mtTime = DateUtils.formatDate(mtDateTime, 1);
            BuyTimeBean buyTime = new BuyTimeBean();
            buyTime.setDay(mtDate);
            if (i == 0) {
                buyTime.setName("今日");
            } else if (i == 1) {
                buyTime.setName("明日");
            } else {
                buyTime.setName(DateUtils.formatDate(mtDate, 11));
            }
            buyTime.setToday(i == 0);
            buyTime.setEnable(true);
            // Adds single times every 15 minutes while below 20:30. For type 1 from opening, that
            // is 08:30 through 20:15, 48 slots.
            while (mtTime.compareTo("20:30") < 0) {
                instance.add(Calendar.MINUTE, 15);
                String currentDateTime = DateUtils.formatDate(instance.getTime(), 2);
                String currentTime = DateUtils.formatDate(currentDateTime, 1);
                ArrayList<String> times = buyTime.getHours();
                if (times == null) {
                    times = new ArrayList<>();
                }
                times.add(mtTime);
                mtTime = currentTime;
                buyTime.setHours(times);
            }
            list.add(buyTime);
            instance.add(Calendar.DAY_OF_MONTH, 1);
            // 只生成第一个可用日期
            break;
        }

        LogUtils.debug(TAG, "BuyTime: " + new Gson().toJson(list));
        return list;
    }

    /**
     * @param errorCode 错误码
     * @return 错误码为 -42 时返回 true
     */
    public static boolean isCardMergeRequired(int errorCode) {
        if (errorCode == -42) {
            return true;
        }
        return false;
    }

    /**
     * 启动时同步卡信息
     */
    public static void init() {
        // Only the card sync runs at startup, and it returns early when no login token is cached.
        syncCardInfo();
    }

    /**
     * 限时活动广告，当前没有进行中的限时活动
     */
    public static BannerInfoBean getTimeBanner(Date serverDate) {
        // Always returns null, whatever serverDate is given, so callers must treat a missing
        // banner as the normal case.
        return null;
    }
}
