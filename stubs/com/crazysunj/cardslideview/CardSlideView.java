// Stand-in for CardSlideView (com.crazysunj.cardslideview) 2.x: only what this app calls.
package com.crazysunj.cardslideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CardSlideView<T> extends FrameLayout {
    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<T> data = new ArrayList<>();
    private c_2<T> holder;
    private OnPageChangeListener listener;
    private int current;

    public CardSlideView(Context context) {
        this(context, null);
    }

    public CardSlideView(Context context, AttributeSet attrs) {
        // Here the attributes reach only FrameLayout, so the real view's own XML attributes are
        // ignored.
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(new RecyclerView.Adapter<CardViewHolder>() {
            @NonNull
            @Override
            public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new CardViewHolder(holder.a(LayoutInflater.from(parent.getContext()), parent));
            }

            @Override
            public void onBindViewHolder(@NonNull CardViewHolder viewHolder, int position) {
                holder.a(viewHolder, data.get(position), position);
            }

            @Override
            public int getItemCount() {
                return holder == null ? 0 : data.size();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return;
                View snap = snapHelper.findSnapView(layoutManager);
                int position = snap == null ? RecyclerView.NO_POSITION : layoutManager.getPosition(snap);
                if (position != RecyclerView.NO_POSITION && position != current) {
                    current = position;
                    if (listener != null) listener.onPageSelected(position);
                }
            }
        });
        addView(recyclerView, new LayoutParams(-1, -1));
    }

    /** bind */
    public void a(List<T> list, c_2<T> holder) {
        if (list != data) {
            data.clear();
            if (list != null) data.addAll(list);
        }
        this.holder = holder;
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (item < 0 || item >= data.size()) return;
        boolean changed = item != current;
        current = item;
        if (smoothScroll) recyclerView.smoothScrollToPosition(item);
        else layoutManager.scrollToPositionWithOffset(item, 0);
        if (changed && listener != null) listener.onPageSelected(item);
    }

    public int getCurrentItem() {
        return current;
    }

    public int getItemCount() {
        return data.size();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }
}
