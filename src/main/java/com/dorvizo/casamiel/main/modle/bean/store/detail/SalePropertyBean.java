/*
 * Groups one property name with its ItemBean options; because ItemBean equality compares
 * propertyValue, contains and indexOf on itemList match by value text.
 */
package com.dorvizo.casamiel.main.modle.bean.store.detail;

import java.io.Serializable;
import java.util.List;

public class SalePropertyBean implements Serializable {
    private String propertyName;
    private List<ItemBean> itemList;

    public String getPropertyName() {
        return propertyName;
    }

    public List<ItemBean> getItemList() {
        return itemList;
    }
}
