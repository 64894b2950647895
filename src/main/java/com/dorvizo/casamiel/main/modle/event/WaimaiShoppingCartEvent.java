package com.dorvizo.casamiel.main.modle.event;

import com.dorvizo.casamiel.main.modle.bean.takeout.WaiMaiCartBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Carries a cart list of WaiMaiCartBean items and an int type that marks it as an update or a
 * payment notice. The list getter never returns null.
 */
public class WaimaiShoppingCartEvent implements Serializable {
    /**
     * 通知更新购物车列表
     */
    public static final int TYPE_UPDATE = 0;
    /**
     * Marks a cart sent for payment, as opposed to an update.
     */
    public static final int TYPE_PAYMENT = 1;

    /**
     * Constructors that take no type leave it at 0, which equals TYPE_UPDATE.
     */
    private int type;

    private ArrayList<WaiMaiCartBean> list;

    public WaimaiShoppingCartEvent() {
    }

    public WaimaiShoppingCartEvent(ArrayList<WaiMaiCartBean> list) {
        this.list = list;
    }

    public WaimaiShoppingCartEvent(int type, ArrayList<WaiMaiCartBean> list) {
        this.type = type;
        this.list = list;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<WaiMaiCartBean> getList() {
        // When the list is null, each call returns a new empty list that is not stored, so
        // additions to it do not reach the event.
        return list == null ? new ArrayList<WaiMaiCartBean>() : list;
    }

    public void setList(ArrayList<WaiMaiCartBean> list) {
        this.list = list;
    }
}
