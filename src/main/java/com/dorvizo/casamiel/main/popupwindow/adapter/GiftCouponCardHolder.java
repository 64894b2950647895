/*
 * Implements c_2 for GiftCouponBean so that each coupon is drawn as a card. The first a() inflates
 * the card layout. The binding a() then sets the product name and a yen-prefixed price. When the
 * coupon's ticket code is non-empty, it also draws that code three ways: as a bar code image, as
 * text from PriceFormatter.formatInGroups, and as a QR code. The stored Context is used only to
 * build the bar code.
 */
package com.dorvizo.casamiel.main.popupwindow.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.crazysunj.cardslideview.CardViewHolder;
import com.crazysunj.cardslideview.c_2;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.GiftCouponBean;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;

import unnamed.BarCodeUtils;

public class GiftCouponCardHolder implements c_2<GiftCouponBean> {

    private static final String TAG = "GiftCouponCardHolder";

    private Context context;

    public GiftCouponCardHolder(Context context) {
        this.context = context;
    }

    /**
     * Inflates with attachToRoot false, so the caller decides when the view joins the parent.
     */
    @Override
    public View a(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflater.inflate(R.layout.item_gift_coupon_code, parent, false);
    }

    /**
     * The holder's a results for each id are cast to TextView or ImageView. Title and price are
     * set for every coupon; the code views are filled only when getTicketQRCode is non-empty.
     */
    @Override
    public void a(@NonNull CardViewHolder holder, GiftCouponBean coupon, int position) {
        TextView tvTitle = (TextView) holder.a(R.id.tv_title);
        TextView tvPrice = (TextView) holder.a(R.id.tv_price);
        ImageView ivBarCode = (ImageView) holder.a(R.id.iv_bar_code);
        TextView tvCode = (TextView) holder.a(R.id.tv_code);
        ImageView ivQrCode = (ImageView) holder.a(R.id.iv_qr_code);
        tvTitle.setText(coupon.getProductname());
        tvPrice.setText(String.format("¥%s", PriceFormatter.formatPrice(coupon.getPrice())));
        // Clearing comes before the empty check, so a view that last showed another coupon's codes
        // is left blank when this coupon has no code.
        ivBarCode.setImageResource(0);
        tvCode.setText("");
        ivQrCode.setImageResource(0);
        if (!TextUtils.isEmpty(coupon.getTicketQRCode())) {
            if (ivBarCode != null) {
                // Sizes of 244 by 91 go through DensityUtils.dp2px. If createBarCode returns null,
                // the image cleared above stays.
                Bitmap barCode = BarCodeUtils.createBarCode(context, coupon.getTicketQRCode(),
                        DensityUtils.dp2px(244f),
                        DensityUtils.dp2px(91f),
                        false);
                if (barCode != null) {
                    ivBarCode.setImageBitmap(barCode);
                }
            }
            if (tvCode != null) {
                tvCode.setText(PriceFormatter.formatInGroups(coupon.getTicketQRCode(), 4));
            }
            if (ivQrCode != null) {
                // A square 130 by 130 passed through dp2px; a null result is skipped, as with the
                // bar code.
                Bitmap qrCode = BarCodeUtils.createQrCode(coupon.getTicketQRCode(),
                        DensityUtils.dp2px(130f),
                        DensityUtils.dp2px(130f));
                if (qrCode != null) {
                    ivQrCode.setImageBitmap(qrCode);
                }
            }
        }
    }
}
