/*
 * Mutable bean for one selectable purchase day, holding day and name strings, a lunar label, a
 * list of hour strings and enable and today flags, each written through its setter.
 */
package com.dorvizo.casamiel.main.modle.bean.store;

import java.io.Serializable;
import java.util.ArrayList;

public class BuyTimeBean implements Serializable {
    private String day;
    private String name;
    private String lunar;
    /**
     * getHours and setHours pass the list reference through without copying, so a caller editing
     * the returned list changes this bean's hours; it is null until set.
     */
    private ArrayList<String> hours;
    private boolean enable;
    private boolean today;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLunar() {
        return lunar;
    }

    public void setLunar(String lunar) {
        this.lunar = lunar;
    }

    public ArrayList<String> getHours() {
        return hours;
    }

    public void setHours(ArrayList<String> hours) {
        this.hours = hours;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setToday(boolean today) {
        this.today = today;
    }
}
