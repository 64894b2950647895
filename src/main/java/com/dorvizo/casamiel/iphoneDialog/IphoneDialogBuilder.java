package com.dorvizo.casamiel.iphoneDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The Class IphoneDialogBuilder.
 */
public class IphoneDialogBuilder extends AlertDialog.Builder {
    /** the dialog */
    private IphoneAlertDialog dialog;
    /** the context */
    private Context context;

    /**
     * Returns the single dialog made in the constructor, so repeated calls give the same instance.
     * Settings the Builder keeps itself, such as setCancelable or setView, never reach it because
     * super.create is not called.
     */
    public AlertDialog create() {
        return this.getDialog();
    }

    /**
     * Each overridden setter writes straight into the dialog instead of into Builder state.
     */
    @Override
    public AlertDialog.Builder setMessage(int message) {
        return setMessageRes(message);
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        return setMessageText(message);
    }

    /**
     * Negative buttons map to dialog_cancel through setButton3.
     */
    @Override
    public AlertDialog.Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        return setNegativeButtonRes(text, listener);
    }

    @Override
    public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setNegativeButtonText(text, listener);
    }

    /**
     * Neutral buttons map to dialog_no through setButton2.
     */
    @Override
    public AlertDialog.Builder setNeutralButton(int text, DialogInterface.OnClickListener listener) {
        return setNeutralButtonRes(text, listener);
    }

    @Override
    public AlertDialog.Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setNeutralButtonText(text, listener);
    }

    /**
     * Positive buttons map to dialog_yes through setButton.
     */
    @Override
    public AlertDialog.Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
        return setPositiveButtonRes(text, listener);
    }

    @Override
    public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setPositiveButtonText(text, listener);
    }

    @Override
    public AlertDialog.Builder setTitle(int title) {
        return setTitleRes(title);
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        return setTitleText(title);
    }

    /**
     * The dialog exists from construction, so every setter applies to it immediately.
     */
    public IphoneDialogBuilder(Context context) {
        super(context);
        this.dialog = new IphoneAlertDialog(context);
        this.context = context;
    }

    /**
     * The string id is resolved against the context given to the constructor.
     */
    public IphoneDialogBuilder setMessageRes(int message) {
        this.dialog.setMessage(this.context.getResources().getString(message));
        return this;
    }

    public IphoneDialogBuilder setMessageText(CharSequence message) {
        this.dialog.setMessage(message);
        return this;
    }

    public IphoneDialogBuilder setTitleRes(int title) {
        this.dialog.setTitle(this.context.getResources().getString(title));
        return this;
    }

    public IphoneDialogBuilder setTitleText(CharSequence title) {
        this.dialog.setTitle(title);
        return this;
    }

    /**
     * Sets the title gravity.
     *
     * @param gravity the gravity
     * @return the iphone dialog builder
     */
    public IphoneDialogBuilder setTitleGravity(int gravity) {
        this.dialog.setTitleGravity(gravity);
        return this;
    }

    /**
     * Sets the message gravity.
     *
     * @param gravity the gravity
     * @return the iphone dialog builder
     */
    public IphoneDialogBuilder setMessageGravity(int gravity) {
        this.dialog.setMessageGravity(gravity);
        return this;
    }

    /**
     * Sets the positive button resource.
     *
     * @param text     the text
     * @param listener the listener
     * @return the iphone dialog builder
     */
    public IphoneDialogBuilder setPositiveButtonRes(int text, final DialogInterface.OnClickListener listener) {
        this.dialog.setButton(this.context.getResources().getString(text), listener);
        return this;
    }

    /**
     * Sets the positive button text.
     *
     * @param text     the text
     * @param listener the listener
     * @return the iphone dialog builder
     */
    public IphoneDialogBuilder setPositiveButtonText(CharSequence text, final DialogInterface.OnClickListener listener) {
        this.dialog.setButton(text, listener);
        return this;
    }

    /**
     * Sets the neutral button resource.
     *
     * @param text     the text
     * @param listener the listener
     * @return the iphone dialog builder
     */
    public IphoneDialogBuilder setNeutralButtonRes(int text, final DialogInterface.OnClickListener listener) {
        this.dialog.setButton2(this.context.getResources().getString(text), listener);
        return this;
    }

    /**
     * Sets the neutral button text.
     *
     * @param text     the text
     * @param listener the listener
     * @return the iphone dialog builder
     */
    public IphoneDialogBuilder setNeutralButtonText(CharSequence text, final DialogInterface.OnClickListener listener) {
        this.dialog.setButton2(text, listener);
        return this;
    }

    /**
     * Sets the negative button resource.
     *
     * @param text     the text
     * @param listener the listener
     * @return the iphone dialog builder
     */
    public IphoneDialogBuilder setNegativeButtonRes(int text, final DialogInterface.OnClickListener listener) {
        this.dialog.setButton3(this.context.getResources().getString(text), listener);
        return this;
    }

    /**
     * Sets the negative button text.
     *
     * @param text     the text
     * @param listener the listener
     * @return the iphone dialog builder
     */
    public IphoneDialogBuilder setNegativeButtonText(CharSequence text, final DialogInterface.OnClickListener listener) {
        this.dialog.setButton3(text, listener);
        return this;
    }

    /**
     * Gets the dialog.
     *
     * @return the dialog
     */
    public IphoneAlertDialog getDialog() {
        return this.dialog;
    }
}
