/*
 * Immutable serializable pair of an int icon value and a name, both fixed at construction with no
 * setters.
 */
package com.dorvizo.casamiel.main.modle.bean.home;

import java.io.Serializable;

public class SubBean implements Serializable {
    private int icon;
    private String name;

    public SubBean(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
