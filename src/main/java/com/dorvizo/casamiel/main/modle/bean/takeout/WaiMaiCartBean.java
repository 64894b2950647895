/*
 * Holds one shopping-cart line for a store's goods: ids linking cart, store and goods, the chosen
 * quantity and the stock, a checked flag, a contact phone, title, image URL, current and original
 * price, status and the chosen property text. It moves between Android components as a Parcelable
 * and also supports Java serialization. The Parcel constructor and writeToParcel must keep the
 * same field order and types, because a Parcel stores bare values with no field names. CREATOR is
 * what the platform uses to rebuild instances. isDiscount derives its answer from the two prices.
 */
package com.dorvizo.casamiel.main.modle.bean.takeout;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class WaiMaiCartBean implements Parcelable, Serializable {

    //购物车ID
    private int shoppingCartId;
    //门店上架商品关联ID
    private int storeRelationId;
    //门店ID
    private int storeId;
    //商品上架ID
    private int goodsId;
    //商品信息ID
    private int goodsBaseId;
    //购物车选中得商品数量
    private int goodsQuantity;
    //门店上架商品存量
    private int stockQuantity;
    //是否选中该商品
    private boolean isCheck;
    //门店和商品关联ID
    private int goodsRelationId;
    //联系电话
    private String mobile;
    //商品名称
    private String title;
    //商品图片
    private String imageUrl;
    //商品价格
    private double price;
    //商品原价
    private double costPrice;
    //商品状态
    private int status;
    //选中的属性
    private String goodsProperty;
    //商品小类ID
    private int productBaseId;

    /**
     * The only constructor, reached through CREATOR; it reads values in exactly the order
     * writeToParcel writes them. Adding, removing or reordering a field here without the same
     * change there shifts every later read, so fields get wrong values or reads run past the data.
     */
    protected WaiMaiCartBean(Parcel in) {
        shoppingCartId = in.readInt();
        storeRelationId = in.readInt();
        storeId = in.readInt();
        goodsId = in.readInt();
        goodsBaseId = in.readInt();
        goodsQuantity = in.readInt();
        stockQuantity = in.readInt();
        // The flag travels as one byte, and any nonzero byte reads back as true.
        isCheck = in.readByte() != 0;
        goodsRelationId = in.readInt();
        // Parcel string reads return null when null was written, so mobile, title, imageUrl and
        // goodsProperty may be null after unparcelling.
        mobile = in.readString();
        title = in.readString();
        imageUrl = in.readString();
        price = in.readDouble();
        costPrice = in.readDouble();
        status = in.readInt();
        goodsProperty = in.readString();
        productBaseId = in.readInt();
    }

    public int getShoppingCartId() {
        return shoppingCartId;
    }

    public void setShoppingCartId(int shoppingCartId) {
        this.shoppingCartId = shoppingCartId;
    }

    public int getStoreRelationId() {
        return storeRelationId;
    }

    public void setStoreRelationId(int storeRelationId) {
        this.storeRelationId = storeRelationId;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public int getGoodsBaseId() {
        return goodsBaseId;
    }

    public void setGoodsBaseId(int goodsBaseId) {
        this.goodsBaseId = goodsBaseId;
    }

    public int getGoodsQuantity() {
        return goodsQuantity;
    }

    public void setGoodsQuantity(int goodsQuantity) {
        this.goodsQuantity = goodsQuantity;
    }

    public int getStockQuantity() {
        return stockQuantity;
    }

    public void setStockQuantity(int stockQuantity) {
        this.stockQuantity = stockQuantity;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public int getGoodsRelationId() {
        return goodsRelationId;
    }

    public void setGoodsRelationId(int goodsRelationId) {
        this.goodsRelationId = goodsRelationId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }


    public double getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(double costPrice) {
        this.costPrice = costPrice;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getGoodsProperty() {
        return goodsProperty;
    }

    public void setGoodsProperty(String goodsProperty) {
        this.goodsProperty = goodsProperty;
    }

    public int getProductBaseId() {
        return productBaseId;
    }

    public void setProductBaseId(int productBaseId) {
        this.productBaseId = productBaseId;
    }

    @Override
    public int describeContents() {
        // Returning 0 states that the parcelled data contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order defines the wire layout the Parcel constructor reads back: seven ints, a
        // byte, an int, three strings, two doubles, an int, a string and a final int.
        dest.writeInt(shoppingCartId);
        dest.writeInt(storeRelationId);
        dest.writeInt(storeId);
        dest.writeInt(goodsId);
        dest.writeInt(goodsBaseId);
        dest.writeInt(goodsQuantity);
        dest.writeInt(stockQuantity);
        // true is written as 1 and false as 0.
        dest.writeByte((byte) (isCheck ? 1 : 0));
        dest.writeInt(goodsRelationId);
        dest.writeString(mobile);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeDouble(price);
        dest.writeDouble(costPrice);
        dest.writeInt(status);
        dest.writeString(goodsProperty);
        dest.writeInt(productBaseId);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild parcelled beans, so it must stay
     * public, static and named this way.
     */
    public static final Creator<WaiMaiCartBean> CREATOR = new Creator<WaiMaiCartBean>() {
        @Override
        public WaiMaiCartBean createFromParcel(Parcel in) {
            return new WaiMaiCartBean(in);
        }

        @Override
        public WaiMaiCartBean[] newArray(int size) {
            // The array holds only nulls; the platform fills it.
            return new WaiMaiCartBean[size];
        }
    };

    /**
     * 商品是否发生优惠
     */
    public boolean isDiscount(){
        // Exact double comparison: price 12.0 with costPrice 15.0 gives true, and equal prices
        // give false. Any difference counts, including a price above the original.
        return getPrice() != getCostPrice();
    }

}
