package com.dorvizo.casamiel.main.modle.event;

import com.dorvizo.casamiel.main.modle.bean.countrysend.QGSShoppingCartBean;

import java.io.Serializable;
import java.util.List;

/**
 * Wraps a list of QGSShoppingCartBean items, which is set by the constructor or by the setter.
 */
public class QGSShoppingCartEvent implements Serializable {
    private List<QGSShoppingCartBean> list;

    public QGSShoppingCartEvent() {

    }

    public QGSShoppingCartEvent(List<QGSShoppingCartBean> list) {
        this.list = list;
    }

    /**
     * Returns null when the no-argument constructor was used and no list was set.
     */
    public List<QGSShoppingCartBean> getList() {
        return list;
    }

    public void setList(List<QGSShoppingCartBean> list) {
        this.list = list;
    }
}
