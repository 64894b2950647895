/*
 * Holds the message and refresh text views of a list's empty placeholder, found once by id in the
 * constructor so the adapter can set or hide them.
 */
package com.dorvizo.casamiel.main.ui.base.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;

/**
 * @className: EmptyViewHolder
 * <p>
 * 列表空数据占位视图接收类
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public TextView noMsgView;
    public TextView refreshView;

    public EmptyViewHolder(View itemView) {
        super(itemView);
        noMsgView = itemView.findViewById(R.id.tv_no_msg);
        refreshView = itemView.findViewById(R.id.tv_refresh);
    }

}
