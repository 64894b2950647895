/*
 * A horizontal "- count +" stepper built in code from three TextViews. Taps on the signs call
 * change(), which keeps the count between minAmount and goodsStorage and then notifies the
 * listener. The setters change state directly and fire no callbacks.
 */
package com.dorvizo.casamiel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 数量加减控件: - 数量 +
 */
public class AmountView extends LinearLayout {
    private final TextView minusView, amountView, plusView;
    private int amount = 1;
    private int minAmount = 1;
    private int goodsStorage = Integer.MAX_VALUE;
    private OnAmountChangeListener listener;

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        minusView = addText("-");
        amountView = addText(String.valueOf(amount));
        plusView = addText("+");
        minusView.setOnClickListener(v -> change(-1));
        plusView.setOnClickListener(v -> change(1));
    }

    private TextView addText(String text) {
        TextView view = new TextView(getContext());
        // 8dp of horizontal padding, converted to pixels with the screen density.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    private void change(int delta) {
        int next = amount + delta;
        if (next > goodsStorage) {
            // Going over stock leaves the count unchanged and reports the current count through
            // onAmountLimit.
            if (listener != null) listener.onAmountLimit(this, amount);
            return;
        }
        // Going under the minimum is ignored silently, with no callback.
        if (next < minAmount) return;
        setAmount(next);
        if (listener != null) {
            // The direction callback fires first, then onAmountChanged, and both get the new
            // count.
            if (delta > 0) listener.onAmountAdded(this, amount);
            else listener.onAmountRemoved(this, amount);
            listener.onAmountChanged(this, amount);
        }
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        // No bound check and no callback here, so code can set values that taps could not reach.
        this.amount = amount;
        amountView.setText(String.valueOf(amount));
    }

    public void setMinAmount(int minAmount) {
        this.minAmount = minAmount;
    }

    public void setGoods_storage(int goodsStorage) {
        this.goodsStorage = goodsStorage;
        // Lowers the count to the new stock but never below 0: count 5 with stock 3 becomes 3, and
        // stock -1 gives 0.
        if (amount > goodsStorage) setAmount(Math.max(goodsStorage, 0));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the two buttons are disabled; the count text keeps its state.
        minusView.setEnabled(enabled);
        plusView.setEnabled(enabled);
    }

    public void setOnAmountChangeListener(OnAmountChangeListener listener) {
        this.listener = listener;
    }

    public interface OnAmountChangeListener {
        default void onAmountChanged(View view, int amount) {
        }

        default void onAmountLimit(View view, int amount) {
        }

        default void onAmountAdded(View view, int amount) {
        }

        default void onAmountRemoved(View view, int amount) {
        }
    }
}
