// Stand-in for vlayout (com.alibaba.android.vlayout) 1.2.x: only what this app calls.
package com.alibaba.android.vlayout;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Flattens several sub-adapters into one RecyclerView adapter. A position is mapped to a
 * sub-adapter and a local position by subtracting item counts in order. Any change in a
 * sub-adapter triggers a full notifyDataSetChanged. Each item spans the total span count divided
 * by its helper's span count. An item decoration adds the helper's margins, plus its paddings on
 * the outer rows and columns.
 */
public class DelegateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Adapter> adapters = new ArrayList<>();
    private final List<Object[]> viewTypes = new ArrayList<>();
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };
    private final RecyclerView.ItemDecoration margins = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int[] local = new int[2];
            if (position == RecyclerView.NO_POSITION || !find(position, local)) return;
            Adapter adapter = adapters.get(local[0]);
            LayoutHelper h = adapter.onCreateLayoutHelper();
            if (h == null) return;
            int span = h.mSpanCount, column = local[1] % span, row = local[1] / span;
            int lastRow = (adapter.getItemCount() - 1) / span;
            outRect.set(h.mMarginLeft + (column == 0 ? h.mPaddingLeft : 0),
                    row == 0 ? h.mMarginTop + h.mPaddingTop : 0,
                    h.mMarginRight + (column == span - 1 ? h.mPaddingRight : 0),
                    row == lastRow ? h.mMarginBottom + h.mPaddingBottom : 0);
        }
    };
    private final VirtualLayoutManager layoutManager;

    public DelegateAdapter(VirtualLayoutManager layoutManager, boolean hasConsistItemType) {
        this.layoutManager = layoutManager;
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int[] local = new int[2];
                LayoutHelper h = find(position, local) ? adapters.get(local[0]).onCreateLayoutHelper() : null;
                return DelegateAdapter.this.layoutManager.getSpanCount() / (h == null ? 1 : h.mSpanCount);
            }
        });
    }

    /** setAdapters */
    public void b(List<Adapter> list) {
        for (Adapter adapter : adapters) adapter.unregisterAdapterDataObserver(observer);
        adapters.clear();
        if (list != null) adapters.addAll(list);
        int spanCount = 1;
        for (Adapter adapter : adapters) {
            adapter.registerAdapterDataObserver(observer);
            LayoutHelper h = adapter.onCreateLayoutHelper();
            int span = h == null ? 1 : h.mSpanCount, a = spanCount, b = span;
            while (b != 0) {
                int t = a % b;
                a = b;
                b = t;
            }
            // The total span count is the least common multiple of all helper span counts, with
            // the GCD found by the loop above. For spans 2 and 3: gcd is 1, so the total is 1/1*2
            // = 2, then 2/1*3 = 6. An item of the span-3 helper then takes 6/3 = 2 columns.
            spanCount = spanCount / a * span;
        }
        layoutManager.setSpanCount(spanCount);
        notifyDataSetChanged();
    }

    private boolean find(int position, int[] out) {
        for (int i = 0; i < adapters.size(); i++) {
            int count = adapters.get(i).getItemCount();
            if (position < count) {
                out[0] = i;
                out[1] = position;
                return true;
            }
            position -= count;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Adapter adapter : adapters) count += adapter.getItemCount();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] local = new int[2];
        if (!find(position, local)) return -1;
        Adapter adapter = adapters.get(local[0]);
        Object[] key = {adapter, adapter.getItemViewType(local[1])};
        for (int i = 0; i < viewTypes.size(); i++) {
            Object[] k = viewTypes.get(i);
            if (k[0] == key[0] && k[1].equals(key[1])) return i;
        }
        viewTypes.add(key);
        return viewTypes.size() - 1;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Object[] key = viewTypes.get(viewType);
        return ((Adapter) key[0]).onCreateViewHolder(parent, (Integer) key[1]);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] local = new int[2];
        if (find(position, local)) adapters.get(local[0]).onBindViewHolder(holder, local[1]);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.removeItemDecoration(margins);
        recyclerView.addItemDecoration(margins);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.removeItemDecoration(margins);
    }

    public abstract static class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        public abstract LayoutHelper onCreateLayoutHelper();
    }
}
