/*
 * Read-only entry with image URL, title, subtitle and an integer score; with no setters, fields
 * keep defaults (null, 0) unless written reflectively.
 */
package com.dorvizo.casamiel.main.modle.bean.store;

import java.io.Serializable;

public class ScoreExchangeBean implements Serializable {
    private String imgUrl;
    private String title;
    private String subTitle;
    private int score;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getScore() {
        return score;
    }
}
