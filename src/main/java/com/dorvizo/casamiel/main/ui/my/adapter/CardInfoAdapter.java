/*
 * Shows one or two stored-value cards, each with its number, balance and a recharge button. The
 * card beans are set separately through setVipCard and setGiftCard, and each setter refreshes the
 * whole list. getItemCount gives one item while giftCard is null and two otherwise. bindCard picks
 * the card and background by position, sizes the item, then fills the text, so position 0 is
 * always the VIP card and position 1 the gift card. Recharge taps are forwarded with the button,
 * the position and the card bean.
 */
package com.dorvizo.casamiel.main.ui.my.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.CardInfoBean;

import java.text.DecimalFormat;

public class CardInfoAdapter extends RecyclerView.Adapter {

    /**
     * Either may be null; a null card is still shown, with "--" in place of both number and
     * balance.
     */
    private CardInfoBean vipCard, giftCard;

    private Context context;

    private OnRechargeListener listener;

    public CardInfoAdapter(Context context) {
        this.context = context;
    }

    public void setVipCard(CardInfoBean vipCard) {
        this.vipCard = vipCard;
        notifyDataSetChanged();
    }

    public void setGiftCard(CardInfoBean giftCard) {
        this.giftCard = giftCard;
        notifyDataSetChanged();
    }

    @NonNull @Override public CardViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rv_my_card_info, parent, false);
        return new CardViewHolder2(view);
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindCard((CardViewHolder2) holder, position);
    }

    public void bindCard(@NonNull CardViewHolder2 holder, int position) {
        String type, no, balance;
        CardInfoBean card;
        if (position == 0) {
            type = "蜜兒卡";
            card = vipCard;
            holder.itemView.setBackground(context.getResources().getDrawable(R.drawable.bg_shadow_vip_card));
        } else {
            type = "幸福卡(礼品卡)";
            card = giftCard;
            holder.itemView.setBackground(context.getResources().getDrawable(R.drawable.bg_shadow_gift_card));
        }

        // narrower cards when both cards are shown
        ViewGroup.LayoutParams layoutParams = holder.root.getLayoutParams();
        // Width is 277pt when two cards are shown and 300pt when one is shown alone;
        // applyDimension converts points to pixels for the current display.
        int itemCount = getItemCount();
        float dimension = (itemCount > 1) ? 277 : 300;
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, dimension, context.getResources().getDisplayMetrics());
        holder.root.setLayoutParams(layoutParams);

        no = "--";
        balance = "--";
        if (card != null) {
            no = card.getCardno();
            DecimalFormat df = new DecimalFormat("#0.00");
            // The balance string is parsed as a double and shown with two decimals, e.g. "12.5"
            // becomes "12.50" and "3" becomes "3.00".
            balance = String.valueOf(df.format(Double.parseDouble(card.getTotalmoney())));
        }

        // The label joins the card type, " NO." and the number, or ends in " NO.--" when there is
        // no card.
        holder.cardNo.setText(String.format("%s NO.%s", type, no));
        holder.balance.setText(balance);
        // The card captured here is the one current at bind time and may be null; a later
        // setVipCard or setGiftCard rebinds the item and replaces it.
        holder.rechargeButton.setOnClickListener(v -> onRechargeClicked(holder, position, card, v));
    }

    private void onRechargeClicked(CardViewHolder2 holder, int position, CardInfoBean card, View v) {
        if (listener != null) {
            listener.onRechargeClick(holder.rechargeButton, position, card);
        }
    }

    @Override public int getItemCount() {
        // The VIP slot is always counted, even before setVipCard has been called.
        return (giftCard != null ? 2 : 1);
    }

    public void setListener(OnRechargeListener listener) {
        this.listener = listener;
    }

    class CardViewHolder2 extends RecyclerView.ViewHolder {

        LinearLayout root;

        TextView cardNo, balance;

        Button rechargeButton;

        public CardViewHolder2(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.ll_root);
            cardNo = itemView.findViewById(R.id.tv_card_no);
            balance = itemView.findViewById(R.id.tv_balance);
            rechargeButton = itemView.findViewById(R.id.btn_recharge);
        }
    }

    public interface OnRechargeListener {
        void onRechargeClick(View v, int position, CardInfoBean card);
    }
}
