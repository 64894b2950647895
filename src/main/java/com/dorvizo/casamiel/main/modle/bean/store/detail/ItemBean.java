/*
 * One selectable property value carrying a map of integer keys to integer values, plus canCheck
 * and checked flags that callers toggle through setters.
 */
package com.dorvizo.casamiel.main.modle.bean.store.detail;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;

public class ItemBean implements Serializable {
    private String propertyValue;
    private Map<Integer, Integer> map;
    private boolean canCheck;
    private boolean checked;

    public String getPropertyValue() {
        return propertyValue;
    }

    public Map<Integer, Integer> getMap() {
        return map;
    }

    public void setMap(Map<Integer, Integer> map) {
        this.map = map;
    }

    public boolean isCanCheck() {
        return canCheck;
    }

    public void setCanCheck(boolean canCheck) {
        this.canCheck = canCheck;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Equality uses propertyValue alone through TextUtils.equals, which treats two nulls as equal,
     * so items with the same value but different maps or flags are equal; hashCode mirrors this
     * and gives 0 for null, so lists and sets treat such items as duplicates.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ItemBean && TextUtils.equals(((ItemBean) o).propertyValue, propertyValue);
    }

    @Override
    public int hashCode() {
        return propertyValue == null ? 0 : propertyValue.hashCode();
    }
}
