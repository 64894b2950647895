/*
 * Renders each sale property as a row with its name and a flow of tag chips, one per property
 * value. bindProperty copies the values in item order, so a chip's index is also the index of its
 * bean in the item list, and getView reads that bean's checked and can-check flags to style the
 * chip. A tag tap reports the row's adapter position and the chip index to the listener set
 * through setOnItemClickListener. The styling here reads only the bean flags, so a new look comes
 * from changing them and binding the row again.
 */
package com.dorvizo.casamiel.main.dialog;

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

public class WaimaiProductProperyAdapter extends BaseQuickAdapter<SalePropertyBean, BaseViewHolder> {
    private OnItemClickListener2 itemClickListener;

    private String tag = "ProductProperyAdapter";

    public WaimaiProductProperyAdapter(List<SalePropertyBean> data) {
        super(R.layout.item_store_list_propery, data);
    }
    @Override
    protected void convert(BaseViewHolder helper, SalePropertyBean item) {

        bindProperty(helper, item);

    }

    /**
     * 绑定规格标签
     */
    protected void bindProperty(BaseViewHolder helper, SalePropertyBean item){
        TagFlowLayout tagFlowLayout=helper.getView(R.id.fl_propery);
        helper.setText(R.id.tv_title, item.getPropertyName());

        List<String> list=new ArrayList<>();
        // An empty item list yields a chip layout with no tags.
        for (int i = 0; i < item.getItemList().size(); i++) {
            list.add(item.getItemList().get(i).getPropertyValue());
        }

        LayoutInflater inflater= LayoutInflater.from(mContext);
        tagFlowLayout.setAdapter(new FlowLayoutAdapter<String>(list) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv= (TextView) inflater.inflate(R.layout.item_waimai_list_propery_item_grid,tagFlowLayout,false);
                tv.setText(s);
                // The highlight needs the value to be both checked and available; otherwise the
                // grey style applies. The unavailable branch below runs last and overrides either
                // style, so a checked but unavailable value looks the same as any other
                // unavailable one.
                if (item.getItemList().get(position).isChecked()
                        && item.getItemList().get(position).isCanCheck()){

                        //选择了
                    tv.setBackgroundResource(R.drawable.shape_stroke_yellow1_5);
                    tv.setTextColor(mContext.getResources().getColor(R.color.csml_yellow));
                }else {
                        //没选择
                    tv.setBackgroundResource(R.drawable.shape_stroke_gray888);
                    tv.setTextColor(mContext.getResources().getColor(R.color.black_222));
                }

                if (item.getItemList().get(position).isCanCheck()) {
                    //可用
                    tv.setEnabled(true);
                }else {
                    tv.setEnabled(false);
                    tv.setBackgroundResource(R.drawable.shape_stroke_gray_e9_fb);
                    tv.setTextColor(mContext.getResources().getColor(R.color.gray_cc));
                }
                return tv;
            }
        });

        tagFlowLayout.setOnTagClickListener((view, position, parent) -> onTagClick(helper, view, position, parent));

        tagFlowLayout.setMaxSelectCount(1);

    }

    private boolean onTagClick(BaseViewHolder helper, View view, int position, FlowLayout parent) {
        if (itemClickListener != null) {
            // The first argument is the row's adapter position and the second is the chip index
            // within that row.
            itemClickListener.onItemClick(helper.getAdapterPosition(), position);
        }
        return true;
    }

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener2 {
        void onItemClick(int position, int ppoition);
    }
}
