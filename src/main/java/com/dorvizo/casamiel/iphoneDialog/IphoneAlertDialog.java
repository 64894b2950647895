/*
 * An AlertDialog whose whole content is an inflated IphoneDialogView, so that view draws the
 * title, message and three buttons in place of the platform layout. IphoneDialogBuilder creates
 * one instance in its constructor and routes positive, neutral and negative buttons to setButton,
 * setButton2 and setButton3, which bind the dialog_yes, dialog_no and dialog_cancel views. Each
 * bound button ignores fast repeat clicks, calls the given listener and then dismisses the dialog.
 */
package com.dorvizo.casamiel.iphoneDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.utils.ButtonUtils;

/**
 * The Class IphoneAlertDialog.
 */
public class IphoneAlertDialog extends AlertDialog {
    /** the layout inflater */
    private LayoutInflater inflater;
    /** the dialog view */
    private IphoneDialogView dialogView;
    /** the context */
    private Context context;

    /**
     * The view is inflated here, not in onCreate, so setters the builder calls before show()
     * already have a view to write into; the layout root must be an IphoneDialogView or the cast
     * throws.
     */
    protected IphoneAlertDialog(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.dialogView = (IphoneDialogView) this.inflater.inflate(R.layout.dialog_iphone, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the view that the setters have been filling since construction.
        setContentView(this.dialogView);
    }

    @Override
    public void setMessage(CharSequence message) {
        // Goes only to the custom view; the base AlertDialog's own setMessage is not called.
        this.dialogView.setMessage(message);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.dialogView.setTitle(title);
    }

    /**
     * Sets the title gravity.
     *
     * @param gravity the gravity
     */
    public void setTitleGravity(int gravity) {
        this.dialogView.setTitleGravity(gravity);
    }

    /**
     * Sets the message gravity.
     *
     * @param gravity the gravity
     */
    public void setMessageGravity(int gravity) {
        this.dialogView.setMessageGravity(gravity);
    }

    @Override
    public void setButton(CharSequence text, OnClickListener listener) {
        // A button becomes visible only once a label is set, so buttons never set keep the
        // visibility the layout gives them.
        Button btn = this.dialogView.findViewById(R.id.dialog_yes);
        btn.setText(text);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When ButtonUtils.isFastDoubleClick reports true for this view id, the click is
                // dropped with no listener call and no dismiss.
                if (ButtonUtils.isFastDoubleClick(view.getId())) {
                    return;
                }
                if (listener != null) {
                    // which is passed as 0 here and in the other two buttons alike, so listeners
                    // cannot tell the buttons apart by that argument.
                    listener.onClick(IphoneAlertDialog.this, 0);
                }
                // Dismisses after the listener returns, and also when listener is null.
                IphoneAlertDialog.this.dismiss();
            }
        });
        // Also registers the text and listener with the base AlertDialog.
        super.setButton(text, listener);
    }

    @Override
    public void setButton2(CharSequence text, OnClickListener listener) {
        // Same handling as setButton, bound to dialog_no; IphoneDialogBuilder uses it for the
        // neutral button.
        Button btn = this.dialogView.findViewById(R.id.dialog_no);
        btn.setText(text);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ButtonUtils.isFastDoubleClick(view.getId())) {
                    return;
                }
                if (listener != null) {
                    listener.onClick(IphoneAlertDialog.this, 0);
                }
                IphoneAlertDialog.this.dismiss();
            }
        });
        super.setButton2(text, listener);
    }

    @Override
    public void setButton3(CharSequence text, OnClickListener listener) {
        // Same handling again, bound to dialog_cancel; IphoneDialogBuilder uses it for the
        // negative button.
        Button btn = this.dialogView.findViewById(R.id.dialog_cancel);
        btn.setText(text);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ButtonUtils.isFastDoubleClick(view.getId())) {
                    return;
                }
                if (listener != null) {
                    listener.onClick(IphoneAlertDialog.this, 0);
                }
                IphoneAlertDialog.this.dismiss();
            }
        });
        super.setButton3(text, listener);
    }

    @Override
    public void show() {
        super.show();
    }
}
