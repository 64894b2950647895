/*
 * Getter-only serializable product group holding a tag id, a large tag image and a list of nested
 * ProductListBean entries. getProductList returns the stored list, which is null if it was never
 * set.
 */
package com.dorvizo.casamiel.main.modle.bean.countrysend;

import java.io.Serializable;
import java.util.List;

public class QGSStoreProductBean implements Serializable {
    private int tagId;
    private String tagBigImage;
    private List<ProductListBean> productList;

    public int getTagId() {
        return tagId;
    }

    public String getTagBigImage() {
        return tagBigImage;
    }

    public List<ProductListBean> getProductList() {
        return productList;
    }

    /**
     * Static nested entry with its own id, titles, image, prices and discount flag. It implements
     * Serializable itself, because Java serialization of the outer list requires each element type
     * to be serializable.
     */
    public static class ProductListBean implements Serializable {
        private int productId;
        private String title;
        private String subTitle;
        private String image;
        private double price;
        private double costPrice;
        private boolean discount;

        public int getProductId() {
            return productId;
        }

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getImage() {
            return image;
        }

        public double getPrice() {
            return price;
        }

        public double getCostPrice() {
            return costPrice;
        }

        public boolean isDiscount() {
            return discount;
        }
    }
}
