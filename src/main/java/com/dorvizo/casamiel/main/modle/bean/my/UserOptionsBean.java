/*
 * Immutable serializable pair of an int icon value and a title, both fixed by the constructor.
 */
package com.dorvizo.casamiel.main.modle.bean.my;

import java.io.Serializable;

public class UserOptionsBean implements Serializable {
    private int icon;
    private String title;

    public UserOptionsBean(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
