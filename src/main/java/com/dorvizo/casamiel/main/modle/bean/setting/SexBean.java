/*
 * Name and integer id pair set once in the constructor; toString returns the name alone, so
 * widgets that render items through toString show just the name.
 */
package com.dorvizo.casamiel.main.modle.bean.setting;

import java.io.Serializable;

public class SexBean implements Serializable {
    private String name;
    private int id;

    public SexBean(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
