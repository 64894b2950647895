/*
 * Binds each category entry in the horizontal menu. It fixes the cell width so four entries share
 * the screen width, sets the tag name, and loads the icon. The icon comes from a URL, or from a
 * local resource when the URL is empty.
 */
package com.dorvizo.casamiel.main.ui.countrysend.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.ClassicBean;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.GlideUtils;

import java.util.List;

public class QGSClassicMenuItemAdapter extends BaseQuickAdapter {

    public QGSClassicMenuItemAdapter() {
        super(R.layout.item_qgs_store_classicmenu_item);
    }

    public QGSClassicMenuItemAdapter(List list) {
        super(R.layout.item_qgs_store_classicmenu_item, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (ClassicBean) item);
    }

    protected void bindItem(BaseViewHolder helper, ClassicBean bean) {
        setItemWidth(mContext, helper.itemView, 4, 24);
        helper.setText(R.id.tv_name, bean.getTagName());
        // TextUtils.isEmpty treats null and an empty string the same way, so both fall back to the
        // resource icon.
        if (TextUtils.isEmpty(bean.getSImgUrl())) {
            GlideUtils.loadResourceImage(mContext, helper.getView(R.id.iv_icon), bean.getSImgIcon());
        } else {
            GlideUtils.loadImage(mContext, helper.getView(R.id.iv_icon), bean.getSImgUrl());
        }
    }

    public void setItemWidth(Context context, View view, int size, int gapSize) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Width per item is the screen width, minus twice 10 dp, minus (size − 1) gaps of gapSize
        // dp, divided by size. For example, a 1080 px screen at 3× density with size 4 and gap 24
        // gives 1080 − 60 − 216 = 804, and 804 / 4 = 201 px. Integer division drops any remainder.
        int width = screenWidth - (DensityUtils.dp2px(10) * 2) -
                (DensityUtils.dp2px(gapSize) * (size - 1));
        layoutParams.width = width / size;
        // Only the width is fixed; the height follows the content.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(layoutParams);
    }
}
