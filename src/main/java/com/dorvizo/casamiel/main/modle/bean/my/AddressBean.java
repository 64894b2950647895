/*
 * Getter-only serializable delivery address: consignee id, name, phone, full address, postcode,
 * coordinates, region ids and two flags.
 */
package com.dorvizo.casamiel.main.modle.bean.my;

import java.io.Serializable;

public class AddressBean implements Serializable {
    private int consigneeId;
    private String realName;
    private String phone;
    private String fullAddress;
    private String postcode;
    /**
     * Coordinates are floats, not doubles, so they carry only about seven significant digits.
     */
    private float latitude;
    private float longitude;
    private int provinceId;
    private int cityId;
    private int districtId;
    /**
     * Read through isDefault() and enabled through isEnabled(); both default to false.
     */
    private boolean isDefault;
    private boolean enabled;

    public int getConsigneeId() {
        return consigneeId;
    }

    public String getRealName() {
        return realName;
    }

    public String getPhone() {
        return phone;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public String getPostcode() {
        return postcode;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public int getCityId() {
        return cityId;
    }

    public int getDistrictId() {
        return districtId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
