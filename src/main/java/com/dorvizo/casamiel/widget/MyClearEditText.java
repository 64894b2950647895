/*
 * An EditText whose right compound drawable serves as a clear button. updateClearIcon() shows the
 * button only while the field is focused, enabled and has text. It runs after every text change,
 * on focus change and in the constructor. A touch released over the right padding area while the
 * icon is shown clears the text. Text watcher events are also forwarded to an optional
 * OnTextChangeListener.
 */
package com.dorvizo.casamiel.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框: 有内容且获得焦点时显示右侧清除图标
 */
public class MyClearEditText extends EditText {
    private final Drawable clearDrawable;
    private OnTextChangeListener textChangeListener;

    public MyClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable end = getCompoundDrawables()[2];
        // A right drawable given in XML becomes the clear icon; otherwise the platform delete icon
        // is used.
        clearDrawable = end != null ? end : context.getResources().getDrawable(android.R.drawable.ic_delete, null);
        // The bounds must be set because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, does not size the drawables.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textChangeListener != null) textChangeListener.beforeTextChanged2(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textChangeListener != null) textChangeListener.onTextChanged2(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
                if (textChangeListener != null) textChangeListener.afterTextChanged2(s);
            }
        });
        // The icon starts hidden, since a new view has no focus.
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        boolean show = isFocused() && length() > 0 && isEnabled();
        // The left, top and bottom drawables are kept; only the right slot is toggled.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Total right padding includes the icon width, so the hit area covers the icon and the
        // padding beside it.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            // Clearing the text triggers afterTextChanged, which hides the icon again.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setTextChangeListener(OnTextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    public interface OnTextChangeListener {
        void beforeTextChanged2(CharSequence s, int start, int count, int after);

        void onTextChanged2(CharSequence s, int start, int before, int count);

        void afterTextChanged2(Editable s);
    }
}
