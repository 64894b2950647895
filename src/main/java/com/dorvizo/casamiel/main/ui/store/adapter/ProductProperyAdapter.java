/*
 * Shows one row per sale property: its name and a TagFlowLayout of that property's values, each
 * styled from its checked and can-check flags. Every bind builds a fresh FlowLayoutAdapter over
 * the value strings. A tag click reports the property's row position and the value index to the
 * PropertyClickListener. No flags are changed here, so the display changes only when the caller
 * updates the beans and the adapter rebinds.
 */
package com.dorvizo.casamiel.main.ui.store.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.detail.SalePropertyBean;
import com.dorvizo.casamiel.widget.flowlayout.FlowLayout;
import com.dorvizo.casamiel.widget.flowlayout.FlowLayoutAdapter;
import com.dorvizo.casamiel.widget.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ProductProperyAdapter extends BaseQuickAdapter<SalePropertyBean, BaseViewHolder> {
    private String tag = "ProductProperyAdapter";
    private Context context;

    private Map<Integer, View> propertyViews = new TreeMap<>();
    private PropertyClickListener listener;

    public ProductProperyAdapter(Context context) {
        super(R.layout.item_store_list_propery);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SalePropertyBean item) {
        final TagFlowLayout tagLayout = helper.getView(R.id.fl_propery);
        helper.setText(R.id.tv_title, item.getPropertyName());

        // The strings are collected in item order, so flow position i always matches
        // item.getItemList().get(i), which both getView and the click index rely on.
        List<String> itemLst = new ArrayList<>();
        for (int i = 0; i < item.getItemList().size(); i++) {
            itemLst.add(item.getItemList().get(i).getPropertyValue());
        }

        LayoutInflater mInflater = LayoutInflater.from(mContext);
        tagLayout.setAdapter(new FlowLayoutAdapter<String>(itemLst) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // Inflated with tagLayout as the parent but not attached, so it takes layout
                // params from the parent without being added twice.
                TextView tv = (TextView) mInflater.inflate(R.layout.item_store_list_propery_item_grid,
                        tagLayout, false);
                tv.setText(s);

                // A value is drawn highlighted only when it is both checked and checkable; a
                // checked value that cannot be checked falls back to the grey style.
                if (item.getItemList().get(position).isChecked() && item.getItemList().get(position).isCanCheck()) {
                    tv.setBackgroundResource(R.drawable.shape_circle_yellow1);
                    tv.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    tv.setBackgroundResource(R.drawable.shape_circle_gray59cc);
                    tv.setTextColor(Color.parseColor("#444444"));
                }

                // The enabled state follows isCanCheck alone. Disabled values keep the grey
                // background but get white text, overriding the colour chosen above.
                if (item.getItemList().get(position).isCanCheck()) {
                    tv.setEnabled(true);
                } else {
                    tv.setEnabled(false);
                    tv.setTextColor(Color.parseColor("#ffffff"));
                }

                return tv;
            }
        });

        // A new listener is set on each bind, so it always closes over the current holder.
        tagLayout.setOnTagClickListener((view, position, parent) -> onTagClick(helper, view, position, parent));
        tagLayout.setMaxSelectCount(1);
    }

    private boolean onTagClick(BaseViewHolder helper, View view, int position, FlowLayout parent) {
        if (listener != null) {
            // The row position is read from the holder when the click happens, not captured at
            // bind time; position is the index within this property's value list.
            listener.onItemClick(helper.getPosition(), position);
        }
        return true;
    }

    public void setClickListener(PropertyClickListener listener) {
        this.listener = listener;
    }

    public interface PropertyClickListener {
        void onItemClick(int position, int subPosition);
    }

}
