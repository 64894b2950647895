/*
 * Gathers the full address of every server endpoint, web page and image host the app uses, as
 * string constants grouped by feature area. There is also one boolean switch. Each API address has
 * the shape host, "api", an optional version segment, controller, then action. The version segment
 * is chosen per endpoint rather than per group, so one flow can mix v1, v2, v3 and v3.1 routes.
 * Several headings (Login, Mall, Order, Happiness tree, Store, WaiMai) occur twice, so search the
 * whole interface before adding or moving an endpoint.
 */
package unnamed;

/**
 * Fields declared in an interface are implicitly public, static and final, and these are all
 * compile-time constants. Their text is therefore copied into each class that reads them when that
 * class is compiled, so after editing a value every class that uses it must be rebuilt.
 */
public interface ApiUrls {
    // Login
    String regBindCardUrl = "https://api.bakeryapp.example/api/v2/Login/RegBindCard";
    /**
     * Only three of the Login addresses sit here. The SMS code, login and self-registration
     * addresses are in the second Login group at the end of the interface.
     */
    String refreshUserTokenUrl = "https://api.bakeryapp.example/api/v2/Login/RefreshUserToken";
    String logoutUrl = "https://api.bakeryapp.example/api/v2/Login/Logout";
    // Account
    String getMemberInfoUrl = "https://api.bakeryapp.example/api/v1/Account/GetMemberInfo";
    /**
     * Account routes use v1 while the neighbouring Login routes use v2. The version is part of
     * each literal and is not derived from any shared setting.
     */
    String modifyMemberInfoUrl = "https://api.bakeryapp.example/api/v1/Account/ModifyMemberInfo";
    // WeChat login
    String wechatLoginUrl = "https://api.bakeryapp.example/api/v2/AppWechatLogin/Login";
    /**
     * WeChat sign-in has its own controller segment, separate from the phone Login controller, so
     * its two routes change independently of the v2 Login routes.
     */
    String wechatBindMobileUrl = "https://api.bakeryapp.example/api/v2/AppWechatLogin/BindMobile";
    // Card
    String getMyCardUrl = "https://api.bakeryapp.example/api/v2/Card/GetMyCard";
    /**
     * The v2 and v3 GetMyCard routes coexist as separate constants. Which one a caller reads
     * decides which server version answers, so renaming or merging them changes behaviour.
     */
    String getMyCardV3Url = "https://api.bakeryapp.example/api/v3/Card/GetMyCard";
    /**
     * Path segments here mix lowercase and camel case. They are matched against server routes, so
     * spelling and letter case must stay exactly as written.
     */
    String icCardAdjustUrl = "https://api.bakeryapp.example/api/v2/Card/icrealcardadjust";
    String getBalanceUrl = "https://api.bakeryapp.example/api/v2/Card/GetBalance";
    String memberUnicregistUrl = "https://api.bakeryapp.example/api/v2/Card/MemberUnicregist";
    String memberBindCardUrl = "https://api.bakeryapp.example/api/v2/Card/MemberBindCard";
    String memberIcSelfRegistUrl = "https://api.bakeryapp.example/api/v2/Card/MemberIcselfregist";
    String getIcRecordUrl = "https://api.bakeryapp.example/api/v2/Card/GetICRecord";
    String getTicketUrl = "https://api.bakeryapp.example/api/v2/Card/GetTicticket";
    String getConsumeCodeUrl = "https://api.bakeryapp.example/api/v2/Card/Getconsumecode";
    String checkConsumeCodeUrl = "https://api.bakeryapp.example/api/v2/Card/Checkconsumecode";
    String icQrcodeVerifyUrl = "https://api.bakeryapp.example/api/v2/Card/icqrcodeverify";
    String cardMergeUrl = "https://api.bakeryapp.example/api/v3/Card/CardMerge";
    /**
     * This differs from the v2 verify route above in both version and the case of its last
     * segment, so the two cannot be merged by normalising case.
     */
    String icQrcodeVerifyV3Url = "https://api.bakeryapp.example/api/v3/Card/ICqrcodeverify";
    // Order
    String myOrdersByAppUrl = "https://api.bakeryapp.example/api/v3/Order/MyOrdersByAPP";
    String buyNowUrl = "https://api.bakeryapp.example/api/v3/Order/BuyNow";
    /**
     * "v3.1" is a literal path segment containing a dot, not a number to compare or increment.
     */
    String getOrderDetailUrl = "https://api.bakeryapp.example/api/v3.1/Order/GetDetail";
    String getOrderTicketsUrl = "https://api.bakeryapp.example/api/v3.1/Order/GetMyTickets";
    String getOrderCouponsUrl = "https://api.bakeryapp.example/api/v3.1/Order/GetMyCoupons";
    /**
     * This is a plain constant false placed among the Order routes, not an address. Being a
     * compile-time constant, any change only reaches classes recompiled after the change.
     */
    boolean featureEnabled = false;
    // Mall
    String mallCancelOrderUrl = "https://api.bakeryapp.example/api/v2/Mall/CancelOrder";
    String mallArrivalConfirmUrl = "https://api.bakeryapp.example/api/v2/Mall/OrderArrivalConfirm";
    String mallProductSearchUrl = "https://api.bakeryapp.example/api/v2/Mall/GetProductListBySearch";
    String mallTicketsUrl = "https://api.bakeryapp.example/api/v2/Mall/GetMyTickets";
    String mallFreightRuleUrl = "https://api.bakeryapp.example/api/v2/Mall/GetFreightRule";
    /**
     * Within one Mall group, coupons and previews use v3 while tickets and freight rules use v2.
     * Keep each route's own version when copying a neighbour.
     */
    String mallCouponsUrl = "https://api.bakeryapp.example/api/v3/Mall/GetMyCoupons";
    String mallOrderPreviewUrl = "https://api.bakeryapp.example/api/v3/Mall/OrderPreview";
    String mallExpressTracesUrl = "https://api.bakeryapp.example/api/v3/Mall/GetExpressTraces";
    // Invoice
    String unInvoiceDetailListUrl = "https://api.bakeryapp.example/api/v2/Invoice/GetUnInvoiceDetailList";
    String previewInvoiceUrl = "https://api.bakeryapp.example/api/v2/Invoice/PreviewInvoice";
    String createInvoiceUrl = "https://api.bakeryapp.example/api/v2/Invoice/CreateInvoice";
    String getMyInvoiceUrl = "https://api.bakeryapp.example/api/v2/Invoice/GetMyInvoice";
    String getInvoiceByIdUrl = "https://api.bakeryapp.example/api/v2/Invoice/GetInvoiceById";
    String getInvoiceDetailUrl = "https://api.bakeryapp.example/api/v2/Invoice/GetInvoiceDetail";
    // WaiMai (v1/v2)
    String waiMaiTagsListUrl = "https://api.bakeryapp.example/api/v1/WaiMai/Product/GetTagsList";
    /**
     * The takeaway product list is v2 while its tag list and product detail are v1.
     */
    String waiMaiProductListUrl = "https://api.bakeryapp.example/api/v2/WaiMai/Product/GetProductList";
    String waiMaiProductDetailUrl = "https://api.bakeryapp.example/api/v1/WaiMai/Product/GetDetail";
    /**
     * Cart routes add a ShoppingCart level under WaiMai, giving a deeper path than the product
     * routes above.
     */
    String waiMaiGetCartUrl = "https://api.bakeryapp.example/api/v1/WaiMai/ShoppingCart/GetMyShoppingCart";
    String waiMaiCartAddUrl = "https://api.bakeryapp.example/api/v1/WaiMai/ShoppingCart/Add";
    String waiMaiCartChangeQuantityUrl = "https://api.bakeryapp.example/api/v1/WaiMai/ShoppingCart/ChangeQuantity";
    String waiMaiCartRemoveUrl = "https://api.bakeryapp.example/api/v1/WaiMai/ShoppingCart/Remove";
    String waiMaiCartCleanUrl = "https://api.bakeryapp.example/api/v1/WaiMai/ShoppingCart/Clean";
    String waiMaiCartRemoveNoStockUrl = "https://api.bakeryapp.example/api/v1/WaiMai/ShoppingCart/RemoveNoStockItem";
    /**
     * These are the first takeaway address routes. Delete and link-info lookups for the same
     * address book are in the "WaiMai additional" group.
     */
    String waiMaiAddressListUrl = "https://api.bakeryapp.example/api/v1/WaiMai/ShippingAddress/GetMyAddressList";
    String waiMaiAddressSaveUrl = "https://api.bakeryapp.example/api/v1/WaiMai/ShippingAddress/Save";
    String waiMaiAddressSetDefaultUrl = "https://api.bakeryapp.example/api/v1/WaiMai/ShippingAddress/SetDefault";
    // Order
    String orderPreviewV31Url = "https://api.bakeryapp.example/api/v3.1/Order/OrderPreview";
    String createOrderV31Url = "https://api.bakeryapp.example/api/v3.1/Order/CreateOrder";
    String paymentV31Url = "https://api.bakeryapp.example/api/v3.1/Order/Payment";
    String refundUrl = "https://api.bakeryapp.example/api/v2/Order/Refund";
    /**
     * OrderTake is a separate controller from Order, although it is listed under the same heading.
     */
    String orderTakeDetailUrl = "https://api.bakeryapp.example/api/v2/OrderTake/GetDetail";
    // Address 
    String addressListByStoreUrl = "https://api.bakeryapp.example/api/v3/ShippingAddress/GetNewListByStoreId";
    String addressSaveV3Url = "https://api.bakeryapp.example/api/v3/ShippingAddress/SaveAddress";
    String addressDeleteV3Url = "https://api.bakeryapp.example/api/v3/ShippingAddress/Delete";
    // Pay 
    String paymentRequestUrl = "https://api.bakeryapp.example/api/v1/Pay/PaymentRequest";
    String paySuccessUrl = "https://api.bakeryapp.example/api/v1/Pay/PaySuccess";
    // Mall
    String mallIndexTagsUrl = "https://api.bakeryapp.example/api/v2/Mall/GetIndexTagsList";
    String mallGoodsListUrl = "https://api.bakeryapp.example/api/v2/Mall/GetGoodsList";
    String mallIndexGoodsUrl = "https://api.bakeryapp.example/api/v2/Mall/GetIndexGoodsList";
    String mallGoodDetailUrl = "https://api.bakeryapp.example/api/v2/Mall/GetGoodDetail";
    String mallCartAddUrl = "https://api.bakeryapp.example/api/v2/Mall/AddShoppingCart";
    String mallCartListUrl = "https://api.bakeryapp.example/api/v2/Mall/GetShoppingCartList";
    String mallCartSetCheckUrl = "https://api.bakeryapp.example/api/v2/Mall/ShoppingCartSetCheck";
    String mallCartChangeQuantityUrl = "https://api.bakeryapp.example/api/v2/Mall/ShoppingCartChangeQuantity";
    String mallCartDeleteUrl = "https://api.bakeryapp.example/api/v2/Mall/ShoppingCartDelete";
    /**
     * Mall order creation and payment are v3 while the mall cart routes just above are v2.
     */
    String mallCreateOrderUrl = "https://api.bakeryapp.example/api/v3/Mall/CreateOrder";
    String mallPaymentUrl = "https://api.bakeryapp.example/api/v3/Mall/Payment";
    String mallAddressListUrl = "https://api.bakeryapp.example/api/v2/Mall/GetAddressList";
    String mallAddressSaveUrl = "https://api.bakeryapp.example/api/v2/Mall/AddressSave";
    String mallAddressDeleteUrl = "https://api.bakeryapp.example/api/v2/Mall/AddressDelete";
    String mallAddressSetDefaultUrl = "https://api.bakeryapp.example/api/v2/Mall/SetAddressDefault";
    String mallOrderBaseUrl = "https://api.bakeryapp.example/api/v3/Mall/GetOrderBase";
    // Image host
    String imageBaseUrl = "https://img.bakeryapp.example/";
    // Happiness tree
    String happinessRewardsUrl = "https://api.bakeryapp.example/api/v1/HappinessTree/GetRewards";
    String happinessCancelTempSignInUrl = "https://api.bakeryapp.example/api/v1/HappinessTree/CancelTempSignInContent";
    // Coupon
    String couponBindUrl = "https://api.bakeryapp.example/api/v1/Coupon/BindCoupon";
    String couponForwardUrl = "https://api.bakeryapp.example/api/v1/Coupon/CouponForward";
    String couponGiveInfoUrl = "https://api.bakeryapp.example/api/v1/Coupon/GetCouponGiveInfo";
    String couponTicketCodeByIdUrl = "https://api.bakeryapp.example/api/v1/Coupon/GetTicketCodeById";
    String couponMyListUrl = "https://api.bakeryapp.example/api/v1/Coupon/GetMyCouponList";
    String couponGetUrl = "https://api.bakeryapp.example/api/v1/Coupon/GetCoupon";
    String couponCheckQrcodeUrl = "https://api.bakeryapp.example/api/v1/Coupon/CheckQrcode";
    String couponTicketsByQrcodeUrl = "https://api.bakeryapp.example/api/v1/Coupon/GetTicketsByQrcode";
    /**
     * QR-code coupon routes split by version: ticket lookups are v1, while package, product and
     * order-by-QR routes are v2.
     */
    String couponPackageInfoByQrcodeUrl = "https://api.bakeryapp.example/api/v2/Coupon/GetPackageInfoByQrcode";
    String couponProductsByQrcodeUrl = "https://api.bakeryapp.example/api/v2/Coupon/GetProductsByQrcode";
    String couponCreateOrderByQrcodeUrl = "https://api.bakeryapp.example/api/v2/Coupon/CreateOrderByQrcode";
    // Group purchase
    String groupActivityListUrl = "https://api.bakeryapp.example/api/v1/GroupPurchase/Activity/GetList";
    String groupActivityDetailUrl = "https://api.bakeryapp.example/api/v1/GroupPurchase/Activity/GetDetail";
    String groupCreateOrderUrl = "https://api.bakeryapp.example/api/v1/GroupPurchase/Order/CreateOrder";
    String groupPaymentUrl = "https://api.bakeryapp.example/api/v1/GroupPurchase/Order/Payment";
    String groupJoinOrderDetailUrl = "https://api.bakeryapp.example/api/v1/GroupPurchase/Order/GetJoinGroupPurchaseOrderDetail";
    String groupMyOrderListUrl = "https://api.bakeryapp.example/api/v1/GroupPurchase/Order/GetMyOrderList";
    String groupOrderDetailUrl = "https://api.bakeryapp.example/api/v1/GroupPurchase/Order/GetDetail";
    String groupCancelOrderUrl = "https://api.bakeryapp.example/api/v1/GroupPurchase/Order/CancelOrder";
    /**
     * Physical-goods group orders have their own preview, create and payment routes, separate from
     * the plain create and payment routes above.
     */
    String groupEntityOrderPreviewUrl = "https://api.bakeryapp.example/api/v1/GroupPurchase/Order/EntityOrderPreview";
    String groupTicketsUrl = "https://api.bakeryapp.example/api/v1/GroupPurchase/Order/GetMyTickets";
    String groupCreateEntityOrderUrl = "https://api.bakeryapp.example/api/v1/GroupPurchase/Order/CreateEntityOrder";
    String groupEntityOrderPaymentUrl = "https://api.bakeryapp.example/api/v1/GroupPurchase/Order/EntityOrderPayment";
    // web
    String serviceAgreementUrl = "https://api.bakeryapp.example/service_agreement.html";
    // WaiMai additional
    String waiMaiAddressDeleteUrl = "https://api.bakeryapp.example/api/v1/WaiMai/ShippingAddress/Delete";
    String waiMaiAddressLinkInfoUrl = "https://api.bakeryapp.example/api/v1/WaiMai/ShippingAddress/GetLinkInfo";
    String waiMaiOrderDetailUrl = "https://api.bakeryapp.example/api/v2/WaiMai/Order/GetDetail";
    String waiMaiCreateOrderUrl = "https://api.bakeryapp.example/api/v2/WaiMai/Order/CreateOrder";
    /**
     * Takeaway payment is v1 while takeaway order creation just above is v2.
     */
    String waiMaiPaymentUrl = "https://api.bakeryapp.example/api/v1/WaiMai/Order/Payment";
    String waiMaiStoresByNameUrl = "https://api.bakeryapp.example/api/v1/WaiMai/Store/GetAllStoresByStoreName";
    String waiMaiCancelOrderUrl = "https://api.bakeryapp.example/api/v1/WaiMai/Order/CancelOrder";
    String waiMaiFreightFeeUrl = "https://api.bakeryapp.example/api/v1/WaiMai/Order/CalculateFreightFee";
    /**
     * v1 and v2 takeaway order previews both exist. The v2 one is declared separately further
     * down, and callers pick one by constant name.
     */
    String waiMaiOrderPreviewUrl = "https://api.bakeryapp.example/api/v1/WaiMai/Order/OrderPreview";
    String waiMaiFreightRuleUrl = "https://api.bakeryapp.example/api/v1/WaiMai/Order/GetFreightRule";
    String waiMaiInvoiceSaveUrl = "https://api.bakeryapp.example/api/v1/WaiMai/Invoice/Save";
    String waiMaiInvoiceInfoUrl = "https://api.bakeryapp.example/api/v1/WaiMai/Invoice/GetMyInoviceInfo";
    String waiMaiOrderInvoiceUrl = "https://api.bakeryapp.example/api/v1/WaiMai/Invoice/OrderInvoice";
    String waiMaiTicketsUrl = "https://api.bakeryapp.example/api/v1/WaiMai/Order/GetMyTickets";
    String waiMaiCouponsUrl = "https://api.bakeryapp.example/api/v1/WaiMai/Order/GetMyCoupons";
    String waiMaiOrderPreviewV2Url = "https://api.bakeryapp.example/api/v2/WaiMai/Order/OrderPreview";
    // Happiness tree
    String happinessUserInfoUrl = "https://api.bakeryapp.example/api/v2/HappinessTree/GetUserInfo";
    String happinessSignInListUrl = "https://api.bakeryapp.example/api/v1/HappinessTree/GetMySignInContentList";
    String happinessContentListUrl = "https://api.bakeryapp.example/api/v1/HappinessTree/GetMyContentList";
    String happinessRemoveSignInUrl = "https://api.bakeryapp.example/api/v1/HappinessTree/RemoveSignInContent";
    String happinessTempSignInUrl = "https://api.bakeryapp.example/api/v1/HappinessTree/GetTempSignInContent";
    String happinessLikedStateUrl = "https://api.bakeryapp.example/api/v1/HappinessTree/LikedStateChange";
    String happinessSignInUrl = "https://api.bakeryapp.example/api/v1/HappinessTree/SignIn";
    String happinessUpgradeUrl = "https://api.bakeryapp.example/api/v1/HappinessTree/Upgrade";
    String happinessAddNickNameUrl = "https://api.bakeryapp.example/api/v1/HappinessTree/AddNickName";
    String happinessMyRewardsUrl = "https://api.bakeryapp.example/api/v1/HappinessTree/MyRewards";
    // Other URLs
    String baseUrl = "https://api.bakeryapp.example/";
    String privacyPolicyUrl = "https://api.bakeryapp.example/app_privacypolicy.html";
    String cardMergeHtmlUrl = "https://api.bakeryapp.example/app_cardmerge.html";
    String imageTextHtmlUrl = "https://api.bakeryapp.example/imageText.html";
    String productTextHtmlUrl = "https://api.bakeryapp.example/productText.html";
    /**
     * These two pages sit under a "site61/happytree" folder. The similarly named productText page
     * above is at the site root, so they are distinct pages.
     */
    String joinGroupHtmlUrl = "https://api.bakeryapp.example/site61/happytree/joinGroup.html";
    String happyTreeProductTextHtmlUrl = "https://api.bakeryapp.example/site61/happytree/productText.html";
    String casaIndexHtmlUrl = "https://api.bakeryapp.example/site/index.html";
    /**
     * Everything after "#/" is a URL fragment. Text appended to this address selects a route
     * inside the page and is not sent to the server in the request.
     */
    String bookingAppUrl = "https://wx.bakeryapp.example/bookingApp/index.html#/";
    /**
     * The address ends at the value of the FORWARD_CODE query parameter, so a code is appended
     * directly. Characters such as "&" or "#" in that code would change the URL unless they are
     * percent-encoded first.
     */
    String giftForwardUrl = "https://api.bakeryapp.example/h5/gift/?FORWARD_CODE=";
    /**
     * These Open and SystemVersion routes have no version segment between "api" and the
     * controller.
     */
    String openTokenUrl = "https://api.bakeryapp.example/api/Open/GetOpenToken";
    String appVersionUrl = "https://api.bakeryapp.example/api/SystemVersion/GetAppVersion";
    String systemTimeTicksUrl = "https://api.bakeryapp.example/api/SystemVersion/GetSytemDateTimeTicks";
    String configByKeyUrl = "https://api.bakeryapp.example/api/SystemVersion/GetConfigByKey";
    // Product
    String productIndexTagListUrl = "https://api.bakeryapp.example/api/v3/Product/GetIndexTagList";
    String productIndexGoodsUrl = "https://api.bakeryapp.example/api/v3/Product/GetIndexGoodsList";
    String productCollectListUrl = "https://api.bakeryapp.example/api/v3/Product/GetMyCollectList";
    String productCheckCollectUrl = "https://api.bakeryapp.example/api/v3/Product/CheckCollect";
    String productCancelCollectUrl = "https://api.bakeryapp.example/api/v3/Product/CancelCollect";
    String productAddCollectUrl = "https://api.bakeryapp.example/api/v3/Product/AddCollect";
    String productDetailUrl = "https://api.bakeryapp.example/api/v3/Product/GetDetail";
    String productListUrl = "https://api.bakeryapp.example/api/v3/Product/GetProductList";
    String productStockListUrl = "https://api.bakeryapp.example/api/v3/Product/GetStockProductList";
    String productStockUrl = "https://api.bakeryapp.example/api/v3/Product/GetStockProduct";
    // Store, booth, news
    String storeAllUrl = "https://api.bakeryapp.example/api/v2/Store/GetAllStore";
    String storeByNameUrl = "https://api.bakeryapp.example/api/v2/Store/GetAllStoreByStoreName";
    String boothListUrl = "https://api.bakeryapp.example/api/v3/Booth/GetList";
    String newsDetailUrl = "https://api.bakeryapp.example/api/v3/News/GetDetail";
    // Store
    String storeDetailUrl = "https://api.bakeryapp.example/api/v2/Store/GetDetail";
    String shopQrcodeQueryUrl = "https://api.bakeryapp.example/api/v2/Store/ShopQrcodequery";
    // Login
    String smsCodeUrl = "https://api.bakeryapp.example/api/v2/Login/GetSmsCode";
    String loginUrl = "https://api.bakeryapp.example/api/v2/Login/Login";
    String regIcSelfRegistUrl = "https://api.bakeryapp.example/api/v2/Login/RegIcselfregist";
}
