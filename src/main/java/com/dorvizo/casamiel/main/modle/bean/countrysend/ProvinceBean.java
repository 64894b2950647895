/*
 * Three-level nested data for province, city and district pickers: each ProvinceBean holds a list
 * of CityListBean, and each of those holds a list of DistrictListBean. All three implement
 * PickerItem through getPickerViewText, which returns the level's name, or "" when the name is
 * null. All three are Serializable, so the whole tree can be serialized together, provided each
 * list implementation is also serializable.
 */
package com.dorvizo.casamiel.main.modle.bean.countrysend;

import java.io.Serializable;
import java.util.List;

import unnamed.PickerItem;

/**
 * 省市区三级联动数据
 */
public class ProvinceBean implements Serializable, PickerItem {

    private int ProvinceId;
    private String ProvinceName;
    /**
     * Null until set; getCityList returns this same list object, so changes made through it show
     * up here.
     */
    private List<CityListBean> CityList;

    public int getProvinceId() {
        return ProvinceId;
    }

    public void setProvinceId(int ProvinceId) {
        this.ProvinceId = ProvinceId;
    }

    public String getProvinceName() {
        return ProvinceName;
    }

    public void setProvinceName(String ProvinceName) {
        this.ProvinceName = ProvinceName;
    }

    public List<CityListBean> getCityList() {
        return CityList;
    }

    public void setCityList(List<CityListBean> CityList) {
        this.CityList = CityList;
    }

    @Override
    public String getPickerViewText() {
        // Guards against null only: a null name becomes "", but an empty or blank name is returned
        // unchanged.
        return null == ProvinceName ? "" : ProvinceName;
    }

    /**
     * Middle level, declared static so it needs no ProvinceBean instance; it follows the province
     * shape with an id, a name and a district list.
     */
    public static class CityListBean implements Serializable, PickerItem {

        private int CityId;
        private String CityName;
        private List<DistrictListBean> DistrictList;

        public int getCityId() {
            return CityId;
        }

        public void setCityId(int CityId) {
            this.CityId = CityId;
        }

        public String getCityName() {
            return CityName;
        }

        public void setCityName(String CityName) {
            this.CityName = CityName;
        }

        public List<DistrictListBean> getDistrictList() {
            return DistrictList;
        }

        public void setDistrictList(List<DistrictListBean> DistrictList) {
            this.DistrictList = DistrictList;
        }

        @Override
        public String getPickerViewText() {
            return null == CityName ? "" : CityName;
        }

        /**
         * Leaf level, with only an id and a name and no further list.
         */
        public static class DistrictListBean implements Serializable, PickerItem {

            private int DistrictId;
            private String DistrictName;

            public int getDistrictId() {
                return DistrictId;
            }

            public void setDistrictId(int DistrictId) {
                this.DistrictId = DistrictId;
            }

            public String getDistrictName() {
                return DistrictName;
            }

            public void setDistrictName(String DistrictName) {
                this.DistrictName = DistrictName;
            }

            @Override
            public String getPickerViewText() {
                return null == DistrictName ? "" : DistrictName;
            }
        }
    }
}
