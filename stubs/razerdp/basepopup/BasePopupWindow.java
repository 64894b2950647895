// Stand-in for BasePopup (razerdp.basepopup) 2.x: only what this app calls, under the names it calls.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {
    private final Context context;
    private final FrameLayout root;
    private final PopupWindow popup;
    private final View contentView;
    private final int width;
    private final int height;
    private int gravity = Gravity.CENTER;
    private boolean outsideDismiss = true;
    private boolean backEnable = true;
    private boolean finishing;
    private boolean dismissing;
    private Animation showAnimation;
    private Animation dismissAnimation;
    private OnDismissListener dismissListener;

    public BasePopupWindow(Context context) {
        this(context, 0, 0);
    }

    public BasePopupWindow(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        root = new FrameLayout(context);
        root.setBackgroundColor(0x80000000);
        root.setOnClickListener(v -> {
            if (outsideDismiss) H();
        });
        popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
            @Override
            public void dismiss() {
                if (finishing) super.dismiss();
                else if (backEnable) H();
            }
        };
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOnDismissListener(this::onDismiss);
        contentView = a();
        contentView.setClickable(true);
        root.addView(contentView);
    }

    public abstract View a();

    protected abstract Animation b();

    protected abstract Animation c();

    protected View e(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T f(int id) {
        return (T) contentView.findViewById(id);
    }

    public BasePopupWindow k(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public BasePopupWindow j(boolean outsideDismiss) {
        this.outsideDismiss = outsideDismiss;
        return this;
    }

    public BasePopupWindow d(boolean backEnable) {
        this.backEnable = backEnable;
        return this;
    }

    protected Animation a(float fromY, float toY, int duration) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
        animation.setDuration(duration);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    public BasePopupWindow a(Animation animation) {
        showAnimation = animation;
        return this;
    }

    public BasePopupWindow b(Animation animation) {
        dismissAnimation = animation;
        return this;
    }

    public Animation r() {
        if (dismissAnimation == null) dismissAnimation = c();
        return dismissAnimation;
    }

    public BasePopupWindow a(OnDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public View u() {
        return contentView;
    }

    public boolean m() {
        return popup.isShowing();
    }

    public void d() {
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        if (c instanceof Activity) show(((Activity) c).getWindow().getDecorView(), gravity, 0, 0);
    }

    public void a(View anchor) {
        // The anchor only supplies the window here: the popup fills the anchor's root view and
        // places its content by gravity, whereas BasePopup positions it relative to the anchor
        // view itself.
        show(anchor.getRootView(), gravity, 0, 0);
    }

    public void a(int anchorViewResid) {
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        View anchor = c instanceof Activity ? ((Activity) c).findViewById(anchorViewResid) : null;
        if (anchor != null) a(anchor);
        else d();
    }

    public void a_(int x, int y) {
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        if (c instanceof Activity) show(((Activity) c).getWindow().getDecorView(), Gravity.TOP | Gravity.START, x, y);
    }

    private void show(View parent, int gravity, int x, int y) {
        if (popup.isShowing() || parent.getWindowToken() == null) return;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        if (width != 0) lp.width = width;
        if (height != 0) lp.height = height;
        lp.gravity = gravity;
        if (x != 0 || y != 0) lp.setMargins(x, y, 0, 0);
        contentView.setLayoutParams(lp);
        popup.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        if (showAnimation == null) showAnimation = b();
        if (showAnimation != null) contentView.startAnimation(showAnimation);
    }

    public void H() {
        if (!popup.isShowing() || dismissing) return;
        Animation animation = r();
        if (animation == null) {
            finish();
            return;
        }
        dismissing = true;
        animation.setFillAfter(true);
        contentView.startAnimation(animation);
        contentView.postDelayed(this::finish, animation.getDuration());
    }

    private void finish() {
        dismissing = false;
        finishing = true;
        popup.dismiss();
        finishing = false;
        contentView.clearAnimation();
    }

    public void onDismiss() {
        if (dismissListener != null) dismissListener.onDismiss();
    }

    public abstract static class OnDismissListener {
        public abstract void onDismiss();
    }
}
