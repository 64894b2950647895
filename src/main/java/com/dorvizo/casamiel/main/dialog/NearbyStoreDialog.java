/*
 * Shows a titled message with a confirm button and a secondary text link, built by create, filled
 * through the chainable setters and displayed with showWindow. Views are bound in the constructor,
 * so the setters work before or after the dialog is shown, but click handling is wired only inside
 * showWindow. Confirm and the link each call one listener method and neither dismisses the dialog.
 * Touching outside cancels it.
 */
package com.dorvizo.casamiel.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dorvizo.casamiel.R;

public class NearbyStoreDialog extends Dialog implements View.OnClickListener{

    private TextView titleView;
    private TextView contentView;

    private TextView lookOtherView;
    private Button confirmButton;

    private OnNearbyStoreListener listener;

    /**
     * Vertical placement in pixels: 0 centres the window, and any other value is an offset down
     * from the top edge.
     */
    private int position = 0;

    private NearbyStoreDialog(@NonNull Context context, int position) {

        super(context);
        setContentView(R.layout.dialog_nearby_store);
        setCanceledOnTouchOutside(true);

        this.position = position;

        bindViews();

    }

    public static NearbyStoreDialog create(@NonNull Context context) {
        return new NearbyStoreDialog(context, 0);
    }

    public static NearbyStoreDialog create(@NonNull Context context, int position) {
        return new NearbyStoreDialog(context, position);
    }

    private void bindViews() {
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        lookOtherView = findViewById(R.id.tv_look_other);
        confirmButton = findViewById(R.id.btn_confirm);

    }

    public void showWindow() {
        try {
            View mAlertTitle = findViewById(getContext().getResources()
                    .getIdentifier("android:id/titleDivider", null, null));
            mAlertTitle.setBackgroundColor(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams params = window.getAttributes();
        // Example: position 0 centres the dialog, while position 250 keeps TOP gravity and places
        // it 250 px down, horizontally centred.
        if(position == 0){
            params.gravity = Gravity.CENTER;
        } else {
            params.y = position;
        }
        window.setAttributes(params);
        show();

        confirmButton.setOnClickListener(this);
        lookOtherView.setOnClickListener(this);
    }

    /**
     * Null or empty text is ignored, so the title from the layout stays; setContent below follows
     * the same rule.
     */
    public NearbyStoreDialog setTitleText(CharSequence charSequence) {
        if(!TextUtils.isEmpty(charSequence)){
            titleView.setText(charSequence);
        }

        return this;
    }

    public NearbyStoreDialog setContent(CharSequence charSequence) {
        if(!TextUtils.isEmpty(charSequence)){
            contentView.setText(charSequence);
        }

        return this;
    }

    /**
     * A disabled button delivers no clicks, so onConfirm cannot fire until it is enabled again;
     * the look-other link stays active either way.
     */
    public NearbyStoreDialog setConfirmEnabled(boolean enable) {
        confirmButton.setEnabled(enable);

        return this;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.btn_confirm:

                if(listener != null){
                    listener.onConfirm();
                }

                break;

            case R.id.tv_look_other:

                if(listener != null){
                    listener.onLookOther();
                }

                break;

        }
    }

    public NearbyStoreDialog setListener(OnNearbyStoreListener listener) {
        this.listener = listener;

        return this;
    }

    public interface OnNearbyStoreListener {
        void onConfirm();
        void onLookOther();
    }

}
