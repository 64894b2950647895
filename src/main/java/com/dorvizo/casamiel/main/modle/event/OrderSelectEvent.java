/*
 * Immutable carrier of one int index, set in the constructor and read through getIndex.
 */
package com.dorvizo.casamiel.main.modle.event;

import java.io.Serializable;

public class OrderSelectEvent implements Serializable {
    private int index;

    public OrderSelectEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
