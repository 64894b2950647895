// Stand-in for BGAPhotoPicker (cn.bingoogolapple.photopicker) 1.2.x: only what this app calls.
package cn.bingoogolapple.photopicker.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of photo paths and rebuilds the whole grid from scratch on every change. Each path
 * gets a cell with a corner delete mark, and a trailing plus cell is added while fewer than nine
 * paths are held. The cells are laid out in rows by BGANinePhotoLayout. Each tap goes to the
 * delegate with the position that was captured when the cells were built.
 */
public class BGASortableNinePhotoLayout extends LinearLayout {
    private final ArrayList<String> data = new ArrayList<>();
    private a delegate;
    private static final int MAX_ITEM_COUNT = 9;

    public BGASortableNinePhotoLayout(Context context) {
        this(context, null);
    }

    public BGASortableNinePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        flushItems();
    }

    /** Drag sorting is not offered by this stand-in. */
    public void setSortable(boolean sortable) {
    }

    public void setDelegate(a delegate) {
        this.delegate = delegate;
    }

    public void setData(ArrayList<String> photos) {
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

    /**
     * The maximum is always nine in this stub, and no setter for it exists here.
     */
    public int getMaxItemCount() {
        return MAX_ITEM_COUNT;
    }

    /** removeItem */
    public void a(int position) {
        data.remove(position);
        flushItems();
    }

    /** addMoreData */
    public void a(ArrayList<String> photos) {
        if (photos != null) data.addAll(photos);
        flushItems();
    }

    private TextView label(String text, int size) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private void flushItems() {
        removeAllViews();
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            final int position = i;
            FrameLayout cell = BGANinePhotoLayout.cell(getContext(), data.get(i));
            cell.setOnClickListener(v -> {
                if (delegate != null) delegate.b(this, v, position, data.get(position), data);
            });
            TextView delete = label("×", 16);
            delete.setTextColor(Color.WHITE);
            delete.setBackgroundColor(0x88000000);
            delete.setOnClickListener(v -> {
                if (delegate != null) delegate.a(this, v, position, data.get(position), data);
            });
            int size = (int) (22 * getResources().getDisplayMetrics().density);
            cell.addView(delete, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
            cells.add(cell);
        }
        if (data.size() < MAX_ITEM_COUNT) {
            FrameLayout add = BGANinePhotoLayout.cell(getContext(), null);
            add.setBackgroundColor(0xFFEEEEEE);
            add.addView(label("+", 32), new FrameLayout.LayoutParams(-1, -1));
            add.setOnClickListener(v -> {
                if (delegate != null) delegate.a(this, v, data.size(), data);
            });
            cells.add(add);
        }
        BGANinePhotoLayout.addRows(this, cells);
    }

    /** Delegate */
    public interface a {
        /** onClickAddNinePhotoItem */
        void a(BGASortableNinePhotoLayout layout, View view, int position, ArrayList<String> models);

        /** onNinePhotoItemExchanged */
        void a(BGASortableNinePhotoLayout layout, int fromPosition, int toPosition, ArrayList<String> models);

        /** onClickDeleteNinePhotoItem */
        void a(BGASortableNinePhotoLayout layout, View view, int position, String model, ArrayList<String> models);

        /** onClickNinePhotoItem */
        void b(BGASortableNinePhotoLayout layout, View view, int position, String model, ArrayList<String> models);
    }
}
