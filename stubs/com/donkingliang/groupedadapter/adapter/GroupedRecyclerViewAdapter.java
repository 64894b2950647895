// Stand-in for GroupedRecyclerViewAdapter (com.donkingliang.groupedadapter): only what this app calls.
package com.donkingliang.groupedadapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * View types are fixed here at header 1, footer 2 and child 3, so K, L and M always receive
     * one of these constants. The library's adapter lets subclasses pick a view type per group
     * instead.
     */
    private static final int TYPE_HEADER = 1, TYPE_FOOTER = 2, TYPE_CHILD = 3;
    protected Context e;

    public GroupedRecyclerViewAdapter(Context context) {
        this.e = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    /** hasHeader */
    public abstract boolean I(int groupPosition);

    /** hasFooter */
    public abstract boolean J(int groupPosition);

    /** getHeaderLayout */
    public abstract int K(int viewType);

    /** getFooterLayout */
    public abstract int L(int viewType);

    /** getChildLayout */
    public abstract int M(int viewType);

    /** onBindHeaderViewHolder */
    public abstract void a(BaseViewHolder holder, int groupPosition);

    /** onBindFooterViewHolder */
    public abstract void b(BaseViewHolder holder, int groupPosition);

    /** onBindChildViewHolder */
    public abstract void a(BaseViewHolder holder, int groupPosition, int childPosition);

    /** {group, type, child} of an adapter position */
    private int[] locate(int position) {
        // In this stub each lookup walks the groups from the first, with nothing cached. For
        // example, if group 0 has a header and two children, position 0 maps to its header and
        // positions 1 and 2 map to children 0 and 1.
        for (int g = 0; g < getGroupCount(); g++) {
            if (I(g) && position-- == 0) return new int[]{g, TYPE_HEADER, -1};
            int children = getChildrenCount(g);
            if (position < children) return new int[]{g, TYPE_CHILD, position};
            position -= children;
            if (J(g) && position-- == 0) return new int[]{g, TYPE_FOOTER, -1};
        }
        return new int[]{-1, TYPE_CHILD, -1};
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            count += getChildrenCount(g) + (I(g) ? 1 : 0) + (J(g) ? 1 : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1];
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? K(viewType) : viewType == TYPE_FOOTER ? L(viewType) : M(viewType);
        return new BaseViewHolder(LayoutInflater.from(e).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] == TYPE_HEADER) a(holder, at[0]);
        else if (at[1] == TYPE_FOOTER) b(holder, at[0]);
        else a(holder, at[0], at[2]);
    }
}
