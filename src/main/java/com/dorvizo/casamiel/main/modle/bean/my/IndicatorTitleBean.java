/*
 * Mutable serializable pair of an int type and a title string, each with a getter and a setter.
 */
package com.dorvizo.casamiel.main.modle.bean.my;

import java.io.Serializable;

public class IndicatorTitleBean implements Serializable {
    private int type;
    private String title;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
