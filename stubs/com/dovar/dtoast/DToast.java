// Stand-in for DToast (com.dovar.dtoast) 1.x: only what this app calls.
package com.dovar.dtoast;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class DToast {
    private final Context context;
    private CharSequence text = "";
    private int duration = 2000;
    private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    private DToast(Context context) {
        this.context = context;
    }

    /** make */
    public static DToast a(Context context) {
        return new DToast(context);
    }

    /** setText(viewId, text): the text of the toast's message view */
    public DToast a(int viewId, String text) {
        this.text = text;
        return this;
    }

    /** setDuration (ms) */
    public DToast h(int duration) {
        this.duration = duration;
        return this;
    }

    /** setGravity */
    public DToast g(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /** show */
    public void c() {
        Toast toast = Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
