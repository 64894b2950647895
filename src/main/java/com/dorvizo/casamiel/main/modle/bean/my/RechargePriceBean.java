/*
 * Getter-only serializable recharge option: a whole-number money amount, a tag name, a description
 * and a showTag flag read as given, not derived from tagName.
 */
package com.dorvizo.casamiel.main.modle.bean.my;

import java.io.Serializable;

public class RechargePriceBean implements Serializable {
    private int money;
    private String tagName;
    private String describe;
    private boolean showTag;

    public int getMoney() {
        return money;
    }

    public String getTagName() {
        return tagName;
    }

    public String getDescribe() {
        return describe;
    }

    public boolean isShowTag() {
        return showTag;
    }
}
