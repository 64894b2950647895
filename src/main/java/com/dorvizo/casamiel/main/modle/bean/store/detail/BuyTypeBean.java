/*
 * Name and id pair that a picker displays through getPickerViewText, which returns the name; both
 * values are fixed by the constructor.
 */
package com.dorvizo.casamiel.main.modle.bean.store.detail;

import java.io.Serializable;

import unnamed.PickerItem;

public class BuyTypeBean implements Serializable, PickerItem {
    private String name;
    private int id;

    public BuyTypeBean(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
