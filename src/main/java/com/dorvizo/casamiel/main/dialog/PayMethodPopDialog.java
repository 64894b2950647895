/*
 * Shows a payment popup with a price, a payment method label, a close icon and a confirm button.
 * The constructor passes Gravity.CENTER to k, looks up the four views and registers this object as
 * their click listener. The setters return this so calls can be chained. A close-icon click calls
 * H, a confirm click passes the popup to the registered ButtonClickListener, and ButtonUtils drops
 * fast repeat clicks on either.
 */
package com.dorvizo.casamiel.main.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.utils.AnimUtils;
import com.dorvizo.casamiel.utils.ButtonUtils;

import razerdp.basepopup.BasePopupWindow;

public class PayMethodPopDialog extends BasePopupWindow implements View.OnClickListener {

    private ImageView closeIcon;
    private TextView priceText;
    private TextView payMethodText;
    private Button confirmButton;

    /**
     * May stay null, in which case a confirm click does nothing.
     */
    private ButtonClickListener buttonClickListener;

    @Override
    public View a() {
        return e(R.layout.dialog_pay_method);
    }

    @Override
    protected Animation b() {
        return AnimUtils.createShowAnimation();
    }

    @Override
    protected Animation c() {
        return AnimUtils.createDismissAnimation();
    }

    public PayMethodPopDialog(@NonNull Context context) {
        super(context);
        k(Gravity.CENTER);
        // Must run before bindListeners, which dereferences the view fields this fills.
        initViews();
        bindListeners();
    }

    private void initViews() {
        closeIcon = (ImageView) f(R.id.iv_close);
        priceText = (TextView) f(R.id.tv_price);
        payMethodText = (TextView) f(R.id.tv_pay_method);
        confirmButton = (Button) f(R.id.btn_confirm);
    }

    private void bindListeners() {
        closeIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ignore rapid repeated clicks on the same view
        if (ButtonUtils.isFastDoubleClick(v.getId())) {
            return;
        }
        // No default branch, so clicks on any other view id are ignored.
        switch (v.getId()) {
            case R.id.iv_close:
                H();
                break;
            case R.id.btn_confirm:
                if (buttonClickListener != null) {
                    buttonClickListener.onButtonClick(this);
                }
                break;
        }
    }

    public PayMethodPopDialog setPrice(CharSequence price) {
        if (priceText != null) {
            // A null or empty price clears the text rather than showing a lone yen sign; "12.50"
            // becomes "¥12.50".
            priceText.setText(TextUtils.isEmpty(price) ? "" : String.format("\u00A5%s", price));
        }
        return this;
    }

    public PayMethodPopDialog setPayMethod(CharSequence method) {
        if (payMethodText != null) {
            // A null or empty method clears the label.
            payMethodText.setText(TextUtils.isEmpty(method) ? "" : method);
        }
        return this;
    }

    public PayMethodPopDialog setButtonClickListener(ButtonClickListener listener) {
        this.buttonClickListener = listener;
        return this;
    }

    public interface ButtonClickListener {
        /**
         * Receives this popup as a BasePopupWindow.
         */
        void onButtonClick(BasePopupWindow popup);
    }
}
