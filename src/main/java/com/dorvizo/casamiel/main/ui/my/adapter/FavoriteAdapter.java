/*
 * Binds a list of FavoriteBean items into grid cells for a BaseAdapter-backed view, each cell
 * showing an image, a title, a price line and action buttons. getView inflates or recycles a cell,
 * gets back the FavoriteHolder stored in its tag, and redraws every field from the bean at that
 * position. Cart, delete and restore clicks go to the FavoriteListener given to setListener,
 * identified by row position. The list passed to the constructor is kept as given, so changes the
 * caller makes to it are read on the next getView call.
 */
package com.dorvizo.casamiel.main.ui.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.FavoriteBean;
import com.dorvizo.casamiel.utils.GlideUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.SpanUtils;

import java.util.List;

import unnamed.CornerTransform;

public class FavoriteAdapter extends BaseAdapter {

    private Context context;

    /**
     * Receives cart, delete and restore clicks; it may stay null, in which case the click handlers
     * do nothing.
     */
    private FavoriteListener listener;

    private List<FavoriteBean> favorites;

    public FavoriteAdapter(Context context, List<FavoriteBean> favorites) {
        this.context = context;
        this.favorites = favorites;
    }

    @Override
    public int getCount() {
        return favorites.size();
    }

    @Override
    public Object getItem(int position) {
        return favorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated only when convertView is null; otherwise the holder built on
        // first inflation is read back from the view's tag.
        FavoriteHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_favorite, parent, false);
            holder = new FavoriteHolder(convertView);
        } else {
            holder = (FavoriteHolder) convertView.getTag();
        }

        FavoriteBean favoriteBean = favorites.get(position);
        holder.titleView.setText(favoriteBean.getTitle());
        // Visibility is set both ways because a recycled cell may still show the tag from an
        // earlier discounted item.
        holder.discountTag.setVisibility(favoriteBean.isDiscount() ? View.VISIBLE : View.GONE);

        // Builds the price text: the formatted price with a ¥ prefix in black at size 14, then,
        // for a discounted item only, five spaces and the cost price in gray at size 12, struck
        // through. The span is finished by create() below.
        SpanUtils priceSpan = SpanUtils.with(holder.priceView)
                .append((CharSequence) String.format("¥%s", PriceFormatter.format(favoriteBean.getPrice())))
                .setForegroundColor(context.getResources().getColor(R.color.black_444))
                .setFontSize(14, true);
        if (favoriteBean.isDiscount()) {
            // original price, struck through after the discounted one
            priceSpan.appendSpace(5)
                    .append((CharSequence) String.format("¥%s", PriceFormatter.format(favoriteBean.getCostPrice())))
                    .setForegroundColor(context.getResources().getColor(R.color.gray_888))
                    .setFontSize(12, true)
                    .setStrikethrough();
        }
        priceSpan.create();

        // The transform is set up with flags (true, true, false, false) before Glide loads the
        // image with it.
        CornerTransform transform = new CornerTransform(context);
        transform.setCorners(true, true, false, false);
        GlideUtils.loadImageWithOptions(context, holder.picture, favoriteBean.getImageUrl(), transform);

        // The restore layout shows only for beans flagged isShowDelete; both branches set it so a
        // recycled cell does not keep the old state.
        if (favoriteBean.isShowDelete()) {
            holder.undeleteLayout.setVisibility(View.VISIBLE);
        } else {
            holder.undeleteLayout.setVisibility(View.GONE);
        }

        // Listeners are attached again on every bind so that a recycled cell reports the position
        // it now shows, which the lambdas capture.
        holder.cartButton.setOnClickListener(v -> onCartClicked(position, v));
        holder.deleteButton.setOnClickListener(v -> onDeleteClicked(position, v));
        holder.undeleteLayout.setOnClickListener(v -> onRestoreClicked(position, v));

        return convertView;
    }

    private void onCartClicked(int position, View view) {
        if (listener != null) {
            listener.onAddToCart(position);
        }
    }

    private void onDeleteClicked(int position, View view) {
        if (listener != null) {
            listener.onDelete(position);
        }
    }

    private void onRestoreClicked(int position, View view) {
        if (listener != null) {
            listener.onRestore(position);
        }
    }

    /**
     * Can be called at any time, since each click reads the field only when it happens.
     */
    public void setListener(FavoriteListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the child views of one cell; its constructor stores itself in the view's tag, which
     * getView relies on to recover it.
     */
    class FavoriteHolder {
        ImageView picture;
        ImageView cartButton;
        TextView discountTag;
        TextView titleView;
        TextView priceView;
        TextView deleteButton;
        RelativeLayout undeleteLayout;

        public FavoriteHolder(View itemView) {
            this.picture = itemView.findViewById(R.id.iv_pic);
            this.cartButton = itemView.findViewById(R.id.iv_cart);
            this.discountTag = itemView.findViewById(R.id.tv_tag_discount);
            this.titleView = itemView.findViewById(R.id.tv_title);
            this.priceView = itemView.findViewById(R.id.tv_price_propery);
            this.deleteButton = itemView.findViewById(R.id.tv_delete);
            this.undeleteLayout = itemView.findViewById(R.id.rl_undelete);

            itemView.setTag(this);
        }
    }

    /**
     * Each callback receives the adapter position of the cell that was clicked.
     */
    public interface FavoriteListener {

        void onAddToCart(int position);

        void onDelete(int position);

        void onRestore(int position);
    }
}
