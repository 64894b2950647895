/*
 * Holds no data; its type alone asks for the store to be located again.
 */
package com.dorvizo.casamiel.main.modle.event;

import java.io.Serializable;

/**
 * Name：ReselectStoreEvent <p>
 * 用途：重新定位门店 <p>
 */
public class ReselectStoreEvent implements Serializable{
    public ReselectStoreEvent() {
    }
}
