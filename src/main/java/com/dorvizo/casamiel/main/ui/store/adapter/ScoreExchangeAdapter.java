/*
 * Lists items that can be exchanged for points. Each row has a rounded image loaded through
 * GlideUtils, a title, a subtitle, a point cost and an exchange button. Rows are recycled through
 * a ViewHolder stored as the view tag. Each bind wires the button to report the row position to an
 * optional OnExchangeClickListener, which is read only when a click happens, so it can be set or
 * replaced at any time.
 */
package com.dorvizo.casamiel.main.ui.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.ScoreExchangeBean;
import com.dorvizo.casamiel.utils.GlideUtils;

import java.util.List;

public class ScoreExchangeAdapter extends BaseAdapter {

    private Context context;
    private List<ScoreExchangeBean> items;
    /**
     * Null until setOnExchangeClickListener is called; clicks before that do nothing.
     */
    private OnExchangeClickListener listener;

    public ScoreExchangeAdapter(Context context, List<ScoreExchangeBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new slot inflates the layout and tags it with a fresh holder; a recycled view reads
        // its holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_store_list_score_exchange, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ScoreExchangeBean item = items.get(position);
        // The image is requested on every bind, so a recycled view loads the current row's picture
        // and not the one it showed before.
        GlideUtils.loadRoundedImage(context, holder.image, item.getImgUrl());
        holder.title.setText(item.getTitle());
        holder.subtitle.setText(item.getSubTitle());
        // String.valueOf is needed because setText with a bare int reads it as a string resource
        // id, not as the number to show.
        holder.score.setText(String.valueOf(item.getScore()));
        // A new listener is set on every bind, so the captured position always matches the row
        // this recycled view now shows.
        holder.exchangeButton.setOnClickListener(v -> dispatchExchangeClick(position, v));

        return convertView;
    }

    /**
     * Reads the listener at click time; with none set, the click is dropped.
     */
    private void dispatchExchangeClick(int position, View view) {
        if (listener != null) {
            listener.onExchaneClick(position);
        }
    }

    /**
     * Caches the row's five child views and stores itself as the view tag, which getView uses for
     * recycled rows.
     */
    class ViewHolder {

        ImageView image;
        TextView title;
        TextView subtitle;
        TextView score;
        TextView exchangeButton;

        public ViewHolder(View view) {
            image = view.findViewById(R.id.iv_pic);
            title = view.findViewById(R.id.tv_title);
            subtitle = view.findViewById(R.id.tv_subtitle);
            score = view.findViewById(R.id.tv_score);
            exchangeButton = view.findViewById(R.id.tv_exchange);
            view.setTag(this);
        }

    }

    /**
     * Receives the adapter position of the row whose exchange button was tapped.
     */
    public interface OnExchangeClickListener {
        void onExchaneClick(int position);
    }

    public void setOnExchangeClickListener(OnExchangeClickListener listener) {
        this.listener = listener;
    }
}
