/*
 * Carries the details of one group-buy order as plain get/set pairs: order identity and status,
 * amounts, the goods and join records, delivery contact, store and card number. The only computed
 * value is the remaining countdown. It combines two fields: expirtime, a number of seconds left,
 * and lastRequestMillis, the wall-clock moment that number was read. Callers need to set both
 * together, taking lastRequestMillis from System.currentTimeMillis() when the order data arrives,
 * before asking for the countdown. The bean is Serializable, so both fields travel with it when it
 * is passed along.
 */
package com.dorvizo.casamiel.main.modle.bean.groupon;

import java.io.Serializable;
import java.util.List;

//团购订单详情
public class GrouponOrderDetailBean implements Serializable {
    private int orderBaseId;//	订单id、基本信息id
    private String orderCode;//	订单号
    private double payMoney;//	实付金额
    private String createTime;//团购订单创建时间
    private String grouponName;//团购名
    private String goodsName;//商品名
    private String imagePath;//商品图片
    private double price;//商品价格
    private int quantity;//商品数量
    /**
     * getCountDownTime treats this as a span counted from lastRequestMillis, not as an absolute
     * timestamp, so it only means something when paired with that field.
     */
    private long expirtime;//失效时间，单位秒
    private String leaderCode;//团长code
    private int orderStatus;//团购订单状态
    private int grouponId;//团购id
    /**
     * Stays null until set, and the getter returns the stored list as is, with no copy or empty
     * default.
     */
    private List<GrouponOrderGoodsBean> orderGoodsList;
    private int numbers;
    //倒计时开始时间
    private long lastRequestMillis;
    /**
     * Like orderGoodsList, this may be null if never set.
     */
    private List<GrouponJoinsBean> grouponOrders;//参加记录
    private int grouponType; //团购类型
    private int payMethod;//支付方式
    private double originalPrice;
    private double grouponPrice;
    /**
     * Held as a double like the other money fields, so sums and comparisons on these amounts carry
     * floating-point rounding.
     */
    private double costPrice;//总金额
    private String contactName; //	订单收货人姓名
    private String contactPhone;//	订单收货人电话
    private String fullAddress;//	订单收货人地址
    private double discountMoney;//	优惠金额
    private String remark;//	订单备注
    private int storeId;//门店id
    private String icTradeNO;//电子卡号


    public int getGrouponId() {
        return grouponId;
    }

    public void setGrouponId(int grouponId) {
        this.grouponId = grouponId;
    }

    public int getOrderBaseId() {
        return orderBaseId;
    }

    public void setOrderBaseId(int orderBaseId) {
        this.orderBaseId = orderBaseId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public double getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(double payMoney) {
        this.payMoney = payMoney;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getGrouponName() {
        return grouponName;
    }

    public void setGrouponName(String grouponName) {
        this.grouponName = grouponName;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public long getExpirtime() {
        return expirtime;
    }

    public void setExpirtime(long expirtime) {
        this.expirtime = expirtime;
    }

    public String getLeaderCode() {
        return leaderCode;
    }

    public void setLeaderCode(String leaderCode) {
        this.leaderCode = leaderCode;
    }

    public int getOrderStatus() {
        return orderStatus;
    }
    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public long getLastRequestMillis() {
        return lastRequestMillis;
    }

    /**
     * Set this when expirtime is refreshed; setting one without the other shifts the countdown by
     * the gap between the two updates.
     */
    public void setLastRequestMillis(long lastRequestMillis) {
        this.lastRequestMillis = lastRequestMillis;
    }

    public List<GrouponOrderGoodsBean> getOrderGoodsList() {
        return orderGoodsList;
    }

    public void setOrderGoodsList(List<GrouponOrderGoodsBean> orderGoodsList) {
        this.orderGoodsList = orderGoodsList;
    }

    public int getNumbers() {
        return numbers;
    }

    public void setNumbers(int numbers) {
        this.numbers = numbers;
    }

    public List<GrouponJoinsBean> getGrouponOrders() {
        return grouponOrders;
    }

    public void setGrouponOrders(List<GrouponJoinsBean> grouponOrders) {
        this.grouponOrders = grouponOrders;
    }

    /**
     * Returns the milliseconds left: the expiry span converted to ms, minus the time passed since
     * lastRequestMillis, floored at zero. For example, expirtime 120 with lastRequestMillis 30,000
     * ms ago gives 120 × 1000 − 30,000 = 90,000 ms.
     */
    public long getCountDownTime() {
        // The clock is read on every call, so each call yields a fresh value and the bean stores
        // no result.
        long currentTimeMillis = System.currentTimeMillis();
        long countDownTime = getExpirtime() * 1000 - (currentTimeMillis - getLastRequestMillis());
        // Once the time since the request passes the span, the raw difference goes negative. For
        // example, expirtime 10 with 15,000 ms elapsed gives −5,000, which is clamped here to 0 so
        // callers never see a negative countdown.
        if (countDownTime <= 0) {
            countDownTime = 0;
        }
        return countDownTime;
    }

    public int getGrouponType() {
        return grouponType;
    }

    public void setGrouponType(int grouponType) {
        this.grouponType = grouponType;
    }

    public int getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    public double getGrouponPrice() {
        return grouponPrice;
    }

    public void setGrouponPrice(double grouponPrice) {
        this.grouponPrice = grouponPrice;
    }

    public double getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(double costPrice) {
        this.costPrice = costPrice;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public double getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(double discountMoney) {
        this.discountMoney = discountMoney;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public String getIcTradeNO() {
        return icTradeNO;
    }

    public void setIcTradeNO(String icTradeNO) {
        this.icTradeNO = icTradeNO;
    }
}
