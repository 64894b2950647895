/*
 * Binds the member grid of a group. Each cell is resized to a square that fits five columns across
 * the screen. It then either shows a member's circular avatar with a leader or member label, or
 * stays blank for an empty slot. The size is recomputed on every bind from the current display
 * width.
 */
package com.dorvizo.casamiel.main.ui.groupon.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponJoinsBean;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.GlideUtils;

import java.util.List;

public class GrouponJoinsAdapter extends BaseQuickAdapter<GrouponJoinsBean, BaseViewHolder> {


    public GrouponJoinsAdapter(@Nullable List<GrouponJoinsBean> data) {
        super(R.layout.item_groupon_joins, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, GrouponJoinsBean item) {
        bindItem(holder, item);
    }

    /**
     * Sizing runs before the empty check, so blank slots keep the same square footprint as filled
     * ones.
     */
    protected void bindItem(@NonNull BaseViewHolder holder, GrouponJoinsBean item) {
        sizeViewToGrid(mContext, holder.getView(R.id.iv_headpic), 5, 15);
        // Image resource 0 clears any avatar left from a recycled cell; the label is made
        // invisible rather than gone, so it still holds its space.
        if (item.isEmpty()) {
            holder.setImageResource(R.id.iv_headpic, 0)
                    .setText(R.id.tv_title, "")
                    .setVisible(R.id.tv_title, false);
        } else {
            // The same drawable resource is passed for both trailing arguments.
            GlideUtils.loadCircleImageWithPlaceholder(mContext, (ImageView) holder.getView(R.id.iv_headpic),
                    item.getHeadImgurl(), R.drawable.tg_yonghu,R.drawable.tg_yonghu);
            // Leaders show 团长 and all other members 团员.
            holder.setText(R.id.tv_title, item.isIsLeader() ? "团长" : "团员")
                    .setVisible(R.id.tv_title, true);
        }
    }

    /**
     * Subtracts a 20dp margin on each side and miniGap dp between each pair of columns, then
     * splits the rest evenly; integer division drops the remainder. Example: on a 1080px screen
     * where 20dp is 60px and 15dp is 45px, five columns give (1080 - 120 - 180) / 5 = 156px.
     */
    public void sizeViewToGrid(Context context, View view, int columns, int miniGap) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int gridSize = (screenWidth - DensityUtils.dp2px(20) * 2
                - DensityUtils.dp2px(miniGap) * (columns - 1)) / columns;
        // Width and height get the same value, so the cell is square.
        lp.width = gridSize;
        lp.height = gridSize;
        view.setLayoutParams(lp);  //强制刷新
    }
}
