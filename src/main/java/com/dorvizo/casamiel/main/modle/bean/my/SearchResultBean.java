/*
 * Search result with public id, title, address and Tencent search Location fields plus setters. It
 * is not Serializable, and its fields can be read or written directly.
 */
package com.dorvizo.casamiel.main.modle.bean.my;

import com.tencent.lbssearch.object.Location;

public class SearchResultBean {
    public String id;
    public String title;
    public String address;
    public Location location;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
