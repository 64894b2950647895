/*
 * Read-only store record: ids, name, address, phone, shop hours, coordinates and distance, plus
 * seven integer flag fields. Nothing in the class sets or checks the values, so each one is
 * written reflectively or stays at its default.
 */
package com.dorvizo.casamiel.main.modle.bean.store;

import java.io.Serializable;

public class StoreBean implements Serializable {
    private int storeId;
    private int relationId;
    private String storeName;
    private String fullAddress;
    private String phone;
    private String shopHours;
    private double latitude;
    private double longitude;
    /**
     * distance is stored as given; the class does not compute it from latitude and longitude.
     */
    private double distance;
    /**
     * defaultExpress and the six is fields are plain ints; a missing value reads as 0, so code
     * testing them cannot tell an absent value from an explicit 0.
     */
    private int defaultExpress;
    private int isCakeClose;
    private int isSelfTake;
    private int isOpenSend;
    private int isWaimaiClose;
    private int isWaimaiSelfTake;
    private int isWaimaiOpenSend;

    public int getStoreId() {
        return storeId;
    }

    public int getRelationId() {
        return relationId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public String getPhone() {
        return phone;
    }

    public String getShopHours() {
        return shopHours;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getDistance() {
        return distance;
    }

    public int getDefaultExpress() {
        return defaultExpress;
    }

    public int getIsCakeClose() {
        return isCakeClose;
    }

    public int getIsSelfTake() {
        return isSelfTake;
    }

    public int getIsOpenSend() {
        return isOpenSend;
    }

    public int getIsWaimaiClose() {
        return isWaimaiClose;
    }

    public int getIsWaimaiSelfTake() {
        return isWaimaiSelfTake;
    }

    public int getIsWaimaiOpenSend() {
        return isWaimaiOpenSend;
    }
}
