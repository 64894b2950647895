/*
 * Immutable pair of a map app's display name and Android package name, fixed in the constructor
 * with no setters.
 */
package com.dorvizo.casamiel.common;

/**
 * 类描述：可用于导航的地图应用
 */
public class MapAppInfo {
    private String name;
    private String packageName;

    public MapAppInfo(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }
}
