/*
 * Holds one entry of a joined groupon as a Serializable object: a leader flag, a head image URL
 * and an order code. isEmpty reports an entry that has neither the image nor the code.
 */
package com.dorvizo.casamiel.main.modle.bean.groupon;

import android.text.TextUtils;

import java.io.Serializable;

public class GrouponJoinsBean implements Serializable {

    private boolean isLeader;

    private String headImgurl;

    private String orderCode;

    /**
     * True only when both the image URL and the order code are null or empty; the leader flag
     * plays no part.
     */
    public boolean isEmpty(){
        return TextUtils.isEmpty(getHeadImgurl()) && TextUtils.isEmpty(getOrderCode());
    }
    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getHeadImgurl() {
        // A null or empty value becomes "", so callers, isEmpty among them, always get a non-null
        // string.
        return TextUtils.isEmpty(headImgurl) ? "" : headImgurl;
    }

    public void setHeadImgurl(String headImgurl) {
        this.headImgurl = headImgurl;
    }

    public boolean isIsLeader() {
        return isLeader;
    }

    public void setIsLeader(boolean isLeader) {
        this.isLeader = isLeader;
    }
}
