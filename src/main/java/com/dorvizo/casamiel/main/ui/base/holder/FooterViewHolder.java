/*
 * Holds the single text view of a list's footer row, looked up once in the constructor so the
 * adapter can change its text.
 */
package com.dorvizo.casamiel.main.ui.base.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;

/**
 * @className: FooterViewHolder
 * <p>
 * 列表尾部视图接收类
 */
public class FooterViewHolder extends RecyclerView.ViewHolder {
    public TextView footerView;

    public FooterViewHolder(View itemView) {
        super(itemView);
        footerView = itemView.findViewById(R.id.tv_footer);
    }
}
