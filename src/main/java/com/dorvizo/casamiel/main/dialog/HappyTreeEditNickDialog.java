/*
 * Collects a nickname in a text field with cancel and confirm buttons, created through create and
 * shown with showWindow, which positions the window and wires the buttons. Unlike the other
 * prompts it cannot be closed by touching outside. Cancel dismisses it, while confirm passes the
 * trimmed input to the listener and leaves the dialog open, so the listener decides when to close
 * it.
 */
package com.dorvizo.casamiel.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.dorvizo.casamiel.R;

public class HappyTreeEditNickDialog extends Dialog implements View.OnClickListener{

    private EditText nickNameInput;
    private Button cancelButton;
    private Button confirmButton;

    private OnNickConfirmListener listener;

    /**
     * Vertical placement in pixels: 0 centres the window, and any other value is an offset down
     * from the top edge.
     */
    private int position = 0;

    private HappyTreeEditNickDialog(@NonNull Context context, int position) {

        super(context);
        setContentView(R.layout.dialog_happy_tree_edit_nick);
        setCanceledOnTouchOutside(false);

        this.position = position;

        bindViews();

    }

    public static HappyTreeEditNickDialog create(@NonNull Context context) {
        return new HappyTreeEditNickDialog(context, 0);
    }

    public static HappyTreeEditNickDialog create(@NonNull Context context, int position) {
        return new HappyTreeEditNickDialog(context, position);
    }

    private void bindViews() {
        nickNameInput = findViewById(R.id.et_nick_name);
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
        WindowManager.LayoutParams params = window.getAttributes();
        // Example: position 0 centres the dialog on screen, and position 200 keeps it horizontally
        // centred but 200 px below the top edge.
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

                dismiss();

                break;

            case R.id.btn_confirm:

                if(nickNameInput != null){
                    // Trimming turns "  abc " into "abc"; an input of only spaces arrives as an
                    // empty string, which is still passed on to the listener.
                    String content = nickNameInput.getText().toString().trim();

                    if(listener != null){
                        listener.onConfirmClick(content);
                    }
                }

                break;

        }
    }

    public HappyTreeEditNickDialog setListener(OnNickConfirmListener listener) {
        this.listener = listener;

        return this;
    }

    public interface OnNickConfirmListener {
        void onConfirmClick(String nickName);
    }

}
