/*
 * Presents a two-button cancel and confirm prompt from its delete layout, created through create
 * and displayed with showWindow. Button clicks are wired only inside showWindow, after show(), so
 * that call is the way to display it with working buttons. Both buttons pass the dialog itself to
 * the listener and neither dismisses it, so closing is left to the listener. With no listener set,
 * the buttons do nothing and only a touch outside closes the dialog.
 */
package com.dorvizo.casamiel.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.dorvizo.casamiel.R;

public class HappyTreeAskDeleteDialog extends Dialog implements View.OnClickListener{

    private Button cancelButton;
    private Button confirmButton;

    private OnDeleteDialogListener listener;

    private int position = 0;

    /**
     * Private so that instances come only from the create factories; the layout must be set before
     * bindViews can find the buttons.
     */
    private HappyTreeAskDeleteDialog(@NonNull Context context, int position) {

        super(context);
        setContentView(R.layout.dialog_happy_tree_ask_delete);
        setCanceledOnTouchOutside(true);

        this.position = position;

        bindViews();

    }

    public static HappyTreeAskDeleteDialog create(@NonNull Context context) {
        return new HappyTreeAskDeleteDialog(context, 0);
    }

    public static HappyTreeAskDeleteDialog create(@NonNull Context context, int position) {
        return new HappyTreeAskDeleteDialog(context, position);
    }

    private void bindViews() {
        cancelButton = findViewById(R.id.btn_cancel);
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
        // The TOP gravity set just above stays unless position is 0, where CENTER replaces it, so
        // position 150 puts the window 150 px below the top edge, still centred horizontally.
        WindowManager.LayoutParams params = window.getAttributes();
        if(position == 0){
            params.gravity = Gravity.CENTER;
        } else {
            params.y = position;
        }
        window.setAttributes(params);
        show();

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.btn_cancel:

                if(listener != null){
                    listener.onCancel(this);
                }

                break;

            case R.id.btn_confirm:

                if(listener != null){
                    listener.onConfirm(this);
                }

                break;

        }
    }

    public HappyTreeAskDeleteDialog setListener(OnDeleteDialogListener listener) {
        this.listener = listener;

        return this;
    }

    public interface OnDeleteDialogListener {
        void onConfirm(Dialog dialog);
        void onCancel(Dialog dialog);
    }

}
