/*
 * Immutable serializable row of an int icon, a title and an unread count, all set once in the
 * constructor. The count is stored as given, including zero or negative values.
 */
package com.dorvizo.casamiel.main.modle.bean.my;

import java.io.Serializable;

public class OrderOptionsBean implements Serializable {
    private int icon;
    private String title;
    private int unread;

    public OrderOptionsBean(int icon, String title, int unread) {
        this.icon = icon;
        this.title = title;
        this.unread = unread;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getUnread() {
        return unread;
    }
}
