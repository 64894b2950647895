/*
 * Renders settings rows for a BaseAdapter, each row showing a title and either a content text or
 * an arrow. getView inflates or recycles the row, gets the UserSettingHolder back from the tag,
 * and chooses between content and arrow from the bean at that position. The list is kept as given,
 * and getCount and getItem read it directly.
 */
package com.dorvizo.casamiel.main.ui.my.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.UserSettingBean;

import java.util.List;

public class UserSettingAdapter extends BaseAdapter {

    private Context context;
    private List<UserSettingBean> settings;

    public UserSettingAdapter(Context context, List<UserSettingBean> settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public int getCount() {
        return settings.size();
    }

    @Override
    public Object getItem(int position) {
        return settings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserSettingHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_user_setting, parent, false);
            holder = new UserSettingHolder(convertView);
        } else {
            holder = (UserSettingHolder) convertView.getTag();
        }

        holder.titleView.setText(settings.get(position).getTitle());

        // Empty or null content shows the arrow instead of text; for example, a bean with content
        // "" gets the arrow, while one with "1.0" shows that text. Both visibilities are set in
        // each branch because recycled rows may carry the other state.
        if (TextUtils.isEmpty(settings.get(position).getContent())) {
            holder.contentView.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.VISIBLE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.arrowView.setVisibility(View.GONE);
            holder.contentView.setText(settings.get(position).getContent());
        }

        return convertView;
    }

    /**
     * Caches the row's child views and tags the row with itself so getView can reuse it.
     */
    class UserSettingHolder {
        TextView titleView;
        TextView contentView;
        ImageView arrowView;

        public UserSettingHolder(View itemView) {
            this.titleView = itemView.findViewById(R.id.tv_title);
            this.contentView = itemView.findViewById(R.id.tv_content);
            this.arrowView = itemView.findViewById(R.id.iv_arrow);

            itemView.setTag(this);
        }
    }
}
