/*
 * Turns a BannerInfoBean into navigation. It first checks that the context is alive and the bean
 * is non-null. Then, by the bean's link type, it parses the link as an integer id and starts
 * WebActivity, QGSProductDetailActivity or ProductDetailActivity with it.
 */
package com.dorvizo.casamiel.common;

import android.content.Context;

import com.dorvizo.casamiel.main.modle.bean.store.BannerInfoBean;
import com.dorvizo.casamiel.main.ui.countrysend.activity.QGSProductDetailActivity;
import com.dorvizo.casamiel.main.ui.home.activity.WebActivity;
import com.dorvizo.casamiel.main.ui.store.activity.ProductDetailActivity;
import com.dorvizo.casamiel.utils.ContextAliveUtils;

/**
 * 处理Banner的跳转
 */
public class BannerLinkHelper {

    /**
     * Passes -1 as the address id, so callers without an address reach the same dispatch.
     */
    public static void openBanner(Context context, BannerInfoBean bean) {
        openBanner(context, -1, bean);
    }

    public static void openBanner(Context context, int addressId, BannerInfoBean bean) {
        if (!ContextAliveUtils.isAlive(context) || bean == null) {
            return;
        }

        // Link types other than 1, 2 and 5 do nothing. For a handled type, a link that isn't a
        // decimal integer (for example "abc" or null) throws NumberFormatException, which is only
        // logged, so no screen opens.
        switch (bean.getLinkType()) {
            case 1:
                try {
                    // Only this case also forwards addressId and the banner title along with the
                    // parsed id.
                    WebActivity.start(context, addressId, Integer.parseInt(bean.getLink()), bean.getTitle());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    QGSProductDetailActivity.start(context, Integer.parseInt(bean.getLink()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    ProductDetailActivity.launch(context, Integer.parseInt(bean.getLink()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
