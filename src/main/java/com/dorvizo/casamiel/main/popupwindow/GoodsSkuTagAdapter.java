/*
 * Builds one tag view per SkuBean for a FlowLayout. Each getView call inflates a fresh TextView
 * from the grid item layout, sets the goods name as its text, and ties its enabled state to the
 * bean's isCanCheck flag. The context from the constructor is kept only for inflation, while the
 * list itself goes to FlowLayoutAdapter.
 */
package com.dorvizo.casamiel.main.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.groupon.SkuBean;
import com.dorvizo.casamiel.widget.flowlayout.FlowLayout;
import com.dorvizo.casamiel.widget.flowlayout.FlowLayoutAdapter;

import java.util.List;

/**
 * 商品sku标签适配器
 */
public class GoodsSkuTagAdapter extends FlowLayoutAdapter<SkuBean> {

    // ==================== 构造方法 ====================

    public GoodsSkuTagAdapter(Context context, List<SkuBean> list) {
        // The SKU list is handed to FlowLayoutAdapter, which then supplies the position and item
        // to getView.
        super(list);
        this.context = context;
    }

    // ==================== 核心方法 ====================

    @Override
    public View getView(FlowLayout parent, int position, SkuBean item) {
        // 创建视图
        TextView textView = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.item_groupon_material_propery_item_grid, parent, false);

        // 绑定数据
        textView.setText(item.getGoodsName());
        // Enabled state follows isCanCheck per item, so an SKU that cannot be checked is still
        // shown in the flow but drawn disabled.
        textView.setEnabled(item.isCanCheck());

        // The view was inflated with attachToRoot false, so it comes back unattached and adding it
        // is left to the FlowLayout.
        return textView;
    }

    // ==================== 成员变量 ====================

    private Context context;
}
