/*
 * Groups goods under one tag: a list of WaiMaiProductBean items, the tag's id, its name and a
 * small image URL. The list getter never returns null, so callers can iterate it directly.
 */
package com.dorvizo.casamiel.main.modle.bean.takeout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WaiMaiTagsBean implements Serializable{
    //商品列表
    private List<WaiMaiProductBean> productList;
    //tag_base_id
    private int tagBaseId;
    //标签名称
    private String tagName;
    //(小图)图片地址
    private String sImgUrl;

    public List<WaiMaiProductBean> getProductList() {
        // When no list is set, each call builds a new empty list that is not stored in the field.
        // Items added to it are lost; use setProductList to attach a list.
        return productList == null ? new ArrayList<WaiMaiProductBean>() : productList;
    }

    public void setProductList(List<WaiMaiProductBean> productList) {
        this.productList = productList;
    }

    public int getTagBaseId() {
        return tagBaseId;
    }

    public void setTagBaseId(int tagBaseId) {
        this.tagBaseId = tagBaseId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    /**
     * Getter and setter keep the capital S of the sImgUrl field.
     */
    public String getSImgUrl() {
        return sImgUrl;
    }

    public void setSImgUrl(String sImgUrl) {
        this.sImgUrl = sImgUrl;
    }
}
