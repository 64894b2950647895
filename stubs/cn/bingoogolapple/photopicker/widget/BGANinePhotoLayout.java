// Stand-in for BGAPhotoPicker (cn.bingoogolapple.photopicker) 1.2.x: only what this app calls.
package cn.bingoogolapple.photopicker.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class BGANinePhotoLayout extends LinearLayout {
    private static final int COLLAPSED_COUNT = 9;
    private final ArrayList<String> data = new ArrayList<>();
    private Delegate delegate;
    private boolean expand;
    private int currentClickItemPosition;

    public BGANinePhotoLayout(Context context) {
        this(context, null);
    }

    /**
     * The attributes go only to LinearLayout; the real layout also reads its own styling
     * attributes from XML.
     */
    public BGANinePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setData(List<String> photos) {
        data.clear();
        if (photos != null) data.addAll(photos);
        flushItems();
    }

    public ArrayList<String> getData() {
        return data;
    }

    public int getItemCount() {
        return data.size();
    }

    public String getCurrentClickItem() {
        return data.get(currentClickItemPosition);
    }

    public int getCurrentClickItemPosition() {
        return currentClickItemPosition;
    }

    public void setIsExpand(boolean expand) {
        this.expand = expand;
    }

    public void flushItems() {
        removeAllViews();
        setVisibility(data.isEmpty() ? GONE : VISIBLE);
        int shown = expand ? data.size() : Math.min(data.size(), COLLAPSED_COUNT);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < shown; i++) {
            final int position = i;
            final boolean more = i == shown - 1 && data.size() > shown;
            FrameLayout cell = cell(getContext(), data.get(i));
            if (more) {
                TextView count = new TextView(getContext());
                count.setText("+" + (data.size() - shown));
                count.setTextColor(Color.WHITE);
                count.setBackgroundColor(0x66000000);
                count.setGravity(Gravity.CENTER);
                cell.addView(count, new FrameLayout.LayoutParams(-1, -1));
            }
            cell.setOnClickListener(v -> {
                currentClickItemPosition = position;
                if (delegate == null) return;
                if (more) delegate.onClickExpand(this, v, position, data.get(position), data);
                else delegate.onClickNinePhotoItem(this, v, position, data.get(position), data);
            });
            cells.add(cell);
        }
        addRows(this, cells);
    }

    /** A square cell showing the photo at path. */
    static FrameLayout cell(Context context, String path) {
        FrameLayout cell = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (path != null) Glide.with(context).load(path).into(image);
        cell.addView(image, new FrameLayout.LayoutParams(-1, -1));
        return cell;
    }

    /** Lays the cells out in rows of three. */
    static void addRows(LinearLayout parent, List<View> cells) {
        // The 2dp margin and the three cells per row are fixed here, where the real layout takes
        // spacing and column count from its attributes.
        int gap = (int) (2 * parent.getResources().getDisplayMetrics().density);
        for (int i = 0; i < cells.size(); i += 3) {
            LinearLayout row = new LinearLayout(parent.getContext());
            for (int j = i; j < i + 3; j++) {
                LayoutParams lp = new LayoutParams(0, j < cells.size() ? -2 : 0, 1f); // a filler takes no height
                lp.setMargins(gap, gap, gap, gap);
                row.addView(j < cells.size() ? cells.get(j) : new View(parent.getContext()), lp);
            }
            parent.addView(row, new LayoutParams(-1, -2));
        }
    }

    public interface Delegate {
        void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models);

        void onClickExpand(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models);
    }
}
