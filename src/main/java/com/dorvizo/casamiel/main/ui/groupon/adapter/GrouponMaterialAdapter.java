/*
 * Binds each material group-buy campaign card. A card shows a status-driven title and countdown, a
 * styled price pair, the product image, sold and joined counts, a progress bar of orders against
 * the group size, and a join button. bindItem resets the countdown listener, restores the title's
 * original background, chooses one of four status branches, then fills the fields common to every
 * status. A finished countdown is passed to the listener registered with setListener, together
 * with the item and its current layout position. The title background is cached on the view
 * itself, so a recycled card returns to its layout look before a branch may repaint it.
 */
package com.dorvizo.casamiel.main.ui.groupon.adapter;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponBean;
import com.dorvizo.casamiel.utils.DateUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.GlideUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.SpanUtils;
import com.dorvizo.casamiel.widget.CountDownTimeTextView;
import com.dorvizo.casamiel.widget.CustomProgressBar;

import unnamed.CornerTransform;

public class GrouponMaterialAdapter extends BaseQuickAdapter<GrouponBean, BaseViewHolder> {

    /**
     * Looked up when a countdown finishes, so a listener registered after binding still applies;
     * while null, the event is dropped.
     */
    private OnFinishListener listener;

    public GrouponMaterialAdapter() {
        super(R.layout.item_groupon_material);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, GrouponBean item) {
        bindItem(holder, item);
    }

    protected void bindItem(@NonNull BaseViewHolder holder, GrouponBean item) {
        CountDownTimeTextView countDownTimeTextView = holder.getView(R.id.tv_countdown_time);
        countDownTimeTextView.setTimeFormat(10);
        countDownTimeTextView.setAutoDisplayText(true);
        // Attached anew on each bind, so the callback carries the item this card currently shows.
        countDownTimeTextView.setCountdownListener(new CountDownTimeTextView.CountdownListener() {
            @Override
            public void onTick(CountDownTimeTextView timeTextView, long time) {

            }

            @Override
            public void onFinish(CountDownTimeTextView timeTextView) {
                if (listener != null) {
                    // Layout position is read at finish time, so it reflects any insertions or
                    // removals since the bind.
                    listener.onFinish(timeTextView, item, holder.getLayoutPosition());
                }
            }
        });
        long countDownTime = item.getCountDownTime();
        // Must run before the switch: only the unknown-status branch paints the title gray, so
        // without this restore a recycled card would keep the gray background for a later status
        // 0, 1 or 2 item.
        restoreTitleBackground(holder);
        // Visible by default; only the unknown-status branch hides it.
        holder.setGone(R.id.tv_join, true);
        // 0 shows the start time and the time left until start, 1 the start time and the time left
        // until end, 2 the end time with no countdown; anything else blanks the card.
        switch (item.getStatus()) {
            case 0:
                holder.setText(R.id.tv_title, String.format("%s 即将开场", DateUtils.formatDate(item.getStartTime(), 1)))
                        .setText(R.id.tv_countdown_name, "距开始仅剩")
                        .setText(R.id.tv_join, "未开团")
                        .setGone(R.id.tv_countdown_name, countDownTime > 0)
                        .setGone(R.id.tv_countdown_time, countDownTime > 0);
                // Cancelling when no time is left stops a countdown the recycled view may still be
                // running for an earlier item.
                if (countDownTime > 0) {
                    countDownTimeTextView.setTimeInFuture(item.getCountDownTime());
                    countDownTimeTextView.start();
                } else {
                    countDownTimeTextView.cancel();
                }
                break;
            case 1:
                // The sold-out label appears only when stock is limited and stocks is at most
                // zero; isLimitlessStock 1 keeps the join label whatever stocks holds.
                holder.setText(R.id.tv_title, String.format("%s 正在疯抢", DateUtils.formatDate(item.getStartTime(), 1)))
                        .setText(R.id.tv_countdown_name, "距结束仅剩")
                        .setText(R.id.tv_join, (item.getIsLimitlessStock() != 1 && item.getStocks() <= 0) ? "已抢完" : "去参团")
                        .setGone(R.id.tv_countdown_name, countDownTime > 0)
                        .setGone(R.id.tv_countdown_time, countDownTime > 0);
                if (countDownTime > 0) {
                    countDownTimeTextView.setTimeInFuture(countDownTime);
                    countDownTimeTextView.start();
                } else {
                    countDownTimeTextView.cancel();
                }
                break;
            case 2:
                holder.setText(R.id.tv_title, String.format("%s 已结束", DateUtils.formatDate(item.getEndTime(), 1)))
                        .setText(R.id.tv_countdown_name, "")
                        .setText(R.id.tv_join, "已结束")
                        .setGone(R.id.tv_countdown_name, false)
                        .setGone(R.id.tv_countdown_time, false);
                countDownTimeTextView.cancel();
                break;
            default:
                // Unlike the other branches, this one sets a background on tv_title;
                // restoreTitleBackground undoes it on the next bind.
                holder.setText(R.id.tv_title, "")
                        .setBackgroundRes(R.id.tv_title, R.drawable.shape_radius_top_graycc)
                        .setText(R.id.tv_countdown_name, "")
                        .setText(R.id.tv_join, "")
                        .setGone(R.id.tv_countdown_name, false)
                        .setGone(R.id.tv_countdown_time, false)
                        .setGone(R.id.tv_join, false);
                countDownTimeTextView.cancel();
                break;
        }

        // Large red groupon price, a 5dp gap, then originalPrice small, gray and struck through;
        // if PriceFormatter gives 39 and 59, the text reads ¥39 原价¥59.
        SpannableStringBuilder priceStr = new SpanUtils()
                .append(String.format("¥%s", PriceFormatter.format(item.getGrouponPrice())))
                .setForegroundColor(mContext.getResources().getColor(R.color.casamiel_red5))
                .setFontSize(19, true)
                .appendSpace(DensityUtils.dp2px(5))
                .append(String.format("原价¥%s", PriceFormatter.format(item.getOriginalPrice())))
                .setForegroundColor(mContext.getResources().getColor(R.color.gray_888))
                .setFontSize(11, true)
                .setStrikethrough()
                .create();

        CornerTransform transformation = new CornerTransform(mContext, 5);
        // Only the first two of the four corner flags are enabled before the transform is handed
        // to the image load.
        transformation.setCorners(true, true, false, false);
        GlideUtils.loadImageWithOptions(mContext, (ImageView) holder.getView(R.id.iv_goods), item.getImagePath(), transformation);
        // The sale count and order count are shown with 份 and 人 suffixes; tv_join takes child
        // clicks for the host.
        holder.setText(R.id.tv_goods_title, item.getActiveName())
                .setText(R.id.tv_goods_content, item.getGoodsName())
                .setText(R.id.tv_price, priceStr)
                .setText(R.id.tv_number, String.format("%s人团", item.getNumbers()))
                .setText(R.id.tv_fs, String.format("%s份", item.getSaleCount()))
                .setText(R.id.tv_rs, String.format("%s人", item.getOrderCount()))
                .addOnClickListener(R.id.tv_join);

        // The bar's maximum is the group size and its progress the order count; e.g. numbers 3
        // with orderCount 2 fills two of three steps.
        CustomProgressBar customProgressBar = holder.getView(R.id.mProgressBar);
        customProgressBar.setMax(item.getNumbers());
        customProgressBar.setProgress(item.getOrderCount());

        // Enabled only while running with unlimited stock or stocks above zero, so upcoming, ended
        // and sold-out cards show a disabled button.
        holder.getView(R.id.tv_join).setEnabled(item.getStatus() == 1 && (item.getIsLimitlessStock() == 1 || item.getStocks() > 0));
    }

    /**
     * On a view's first bind, stores its current background in a one-element array, so even a null
     * background counts as stored. Later binds find the array and put that background back. The
     * tag is keyed by the tv_title id and travels with the recycled view.
     */
    private void restoreTitleBackground(BaseViewHolder holder) {
        View title = holder.getView(R.id.tv_title);
        Object original = title.getTag(R.id.tv_title);
        if (original instanceof Drawable[]) {
            title.setBackground(((Drawable[]) original)[0]);
        } else {
            title.setTag(R.id.tv_title, new Drawable[]{title.getBackground()});
        }
    }

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the countdown view, the item it was bound to and that item's layout position when
     * time runs out.
     */
    public interface OnFinishListener {
        void onFinish(CountDownTimeTextView timeTextView, GrouponBean item, int position);
    }
}
