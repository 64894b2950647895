/*
 * Mutable serializable payment option whose icon, name, type and balance each have a setter.
 */
package com.dorvizo.casamiel.main.modle.bean.my;

import java.io.Serializable;

public class PayWayBean implements Serializable {
    private int icon;
    private String name;
    private int type;
    private double balance;
    private boolean showBalance;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
        // Any balance, including 0, turns showBalance on, and nothing turns it off again, so it
        // stays false only if setBalance is never called.
        this.showBalance = true;
    }

    public boolean isShowBalance() {
        return showBalance;
    }
}
