package com.dorvizo.casamiel.iphoneDialog;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvizo.casamiel.R;

/**
 * This is the root of R.layout.dialog_iphone. Its child views are looked up in onFinishInflate, so
 * it works only when inflated from a layout that has those ids.
 */
public class IphoneDialogView extends RelativeLayout {

    private LinearLayout titlePanel;
    private TextView titleView;
    private TextView messageView;
    private Button yesButton;
    private Button noButton;
    private Button cancelButton;

    /**
     * Instantiates a new view.
     *
     * @param context the context
     * @param attrs   the attributes
     */
    public IphoneDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new view.
     *
     * @param context the context
     */
    public IphoneDialogView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        // Until this runs the fields are null, and every setter below needs these views.
        this.titlePanel = this.findViewById(R.id.dialog_title_panel);
        this.titleView = this.findViewById(R.id.dialog_title);
        this.messageView = this.findViewById(R.id.dialog_message);
        this.yesButton = this.findViewById(R.id.dialog_yes);
        this.noButton = this.findViewById(R.id.dialog_no);
        this.cancelButton = this.findViewById(R.id.dialog_cancel);
        super.onFinishInflate();
    }

    /**
     * Sets the title.
     *
     * @param title the new title
     */
    public void setTitle(int title) {
        // Unlike the CharSequence overload, this leaves the title panel's visibility unchanged.
        this.titleView.setText(title);
    }

    /**
     * Sets the title.
     *
     * @param title the new title
     */
    public void setTitle(CharSequence title) {
        // A null or empty title hides the whole title panel, not only the text.
        if (title == null || "".equals(title)) {
            this.titlePanel.setVisibility(View.GONE);
            return;
        }
        this.titlePanel.setVisibility(View.VISIBLE);
        this.titleView.setText(title);
    }

    /**
     * Sets the message.
     *
     * @param message the new message
     */
    public void setMessage(int message) {
        // This does not set the link movement method that the CharSequence overload sets.
        this.messageView.setText(message);
    }

    /**
     * Sets the message.
     *
     * @param message the new message
     */
    public void setMessage(CharSequence message) {
        // The movement method makes links in spanned message text clickable.
        this.messageView.setMovementMethod(LinkMovementMethod.getInstance());
        this.messageView.setText(message);
    }

    /**
     * Sets the title gravity.
     *
     * @param gravity the gravity
     */
    public void setTitleGravity(int gravity) {
        this.titleView.setGravity(gravity);
    }

    /**
     * Sets the message gravity.
     *
     * @param gravity the gravity
     */
    public void setMessageGravity(int gravity) {
        this.messageView.setGravity(gravity);
    }

    /**
     * 隐藏一个按钮.
     *
     * @param which the button id
     */
    public void hideButton(int which) {
        // Ids other than the three button ids are ignored.
        if (which == R.id.dialog_yes) {
            this.yesButton.setVisibility(View.GONE);
        } else if (which == R.id.dialog_no) {
            this.noButton.setVisibility(View.GONE);
        } else if (which == R.id.dialog_cancel) {
            this.cancelButton.setVisibility(View.GONE);
        }
    }
}
