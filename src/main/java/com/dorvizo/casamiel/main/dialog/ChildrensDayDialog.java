/*
 * Shows a pop-up with a picture and a close icon, made through the create factories and displayed
 * with showWindow. The constructor inflates the layout and binds both images, while showWindow
 * styles and places the window, shows it and only then wires the click handler, so a dialog shown
 * with plain show() has inert images. Tapping the picture calls the optional listener without
 * closing the dialog, and tapping the close icon dismisses it.
 */
package com.dorvizo.casamiel.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dorvizo.casamiel.R;

public class ChildrensDayDialog extends Dialog implements View.OnClickListener{

    private ImageView liuYiImage;
    private ImageView closeImage;

    private OnLiuYiClickListener listener;

    /**
     * Vertical placement in pixels: 0 centres the window, and any other value is an offset down
     * from the top edge.
     */
    private int position = 0;

    private ChildrensDayDialog(@NonNull Context context, int position) {

        super(context);
        setContentView(R.layout.dialog_childrens_day);
        setCanceledOnTouchOutside(true);

        this.position = position;

        bindViews();

    }

    public static ChildrensDayDialog create(@NonNull Context context) {
        return new ChildrensDayDialog(context, 0);
    }

    public static ChildrensDayDialog create(@NonNull Context context, int position) {
        return new ChildrensDayDialog(context, position);
    }

    private void bindViews() {
        liuYiImage = findViewById(R.id.iv_liuyi);
        closeImage = findViewById(R.id.iv_close);

    }

    public void showWindow() {
        // If the platform divider view is not found, the call below throws; catching it lets the
        // rest of the window setup still run.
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
        // Example: position 300 keeps the TOP and CENTER_HORIZONTAL gravity set above and puts the
        // window 300 px below the top edge, while position 0 replaces that gravity with CENTER.
        if(position == 0){
            params.gravity = Gravity.CENTER;
        } else {
            params.y = position;
        }
        window.setAttributes(params);
        show();

        liuYiImage.setOnClickListener(this);
        closeImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.iv_liuyi:
                if(listener != null){
                    listener.onLiuYiClick();
                }
                break;

            case R.id.iv_close:
                dismiss();
                break;

        }
    }

    public ChildrensDayDialog setListener(OnLiuYiClickListener listener) {
        this.listener = listener;

        return this;
    }

    public interface OnLiuYiClickListener {
        void onLiuYiClick();
    }

}
