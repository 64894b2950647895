/*
 * Read-only banner entry with image URL, title, link and integer link type; BannerAdapter and
 * HotAdapter read its image URL to load pictures.
 */
package com.dorvizo.casamiel.main.modle.bean.store;

import java.io.Serializable;

public class BannerInfoBean implements Serializable {
    private String imageUrl;
    private String title;
    private String link;
    private int linkType;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public int getLinkType() {
        return linkType;
    }
}
