/*
 * Shows an optional title, a RecyclerView list of string items and a cancel button, with
 * Gravity.BOTTOM passed to the base class. setItems only stores the strings. They reach
 * BottomPopupAdapter when one of the four base overrides d, a(int), a(View) or a_ runs, because
 * each of them calls setNewData after super. Tapping an item reports its position to
 * OnItemClickListener2 and then calls H(). Cancel only calls H().
 */
package com.dorvizo.casamiel.main.popupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.popupwindow.adapter.BottomPopupAdapter;
import com.dorvizo.casamiel.main.ui.recycleview.CustomDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

/**
 * 底部弹窗
 */
public class BottomPopup extends BasePopupWindow {

    private RecyclerView recyclerView;
    private String title;
    /**
     * Starts as an empty list, so setNewData receives an empty list rather than null if setItems
     * was never called.
     */
    private List<String> items = new ArrayList<>();
    private BottomPopupAdapter adapter;
    private TextView titleView;
    private OnItemClickListener2 itemClickListener;
    private Button cancelButton;

    @Override
    public View a() {
        return e(R.layout.basetools_popup_window_bottom);
    }

    @Override
    protected Animation b() {
        return a(1f, 0f, 300);
    }

    @Override
    protected Animation c() {
        return a(0f, 1f, 300);
    }

    public BottomPopup(Context context) {
        this(context, null);
    }

    /**
     * title may be null, and then the title view is hidden. The order matters: initContent binds
     * the adapter to the RecyclerView that initViews finds, and bindListeners needs that adapter
     * to exist.
     */
    public BottomPopup(Context context, String title) {
        super(context);
        k(Gravity.BOTTOM);
        this.title = title;
        initViews();
        initContent();
        bindListeners();
    }

    /**
     * Replaces the items rather than appending. setItems("A","B") followed by setItems("C") leaves
     * only "C". Returns this so calls can be chained.
     */
    public BottomPopup setItems(String... items) {
        this.items.clear();
        Collections.addAll(this.items, items);
        return this;
    }

    private void initViews() {
        recyclerView = f(R.id.mRecycleView);
        titleView = f(R.id.tv_popup_title);
        cancelButton = f(R.id.btn_cancel);

        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        // Adds a 1-unit gray vertical divider between rows.
        recyclerView.addItemDecoration(new CustomDecoration(this.getContext(), 1, R.drawable.linearlayout_item_divider_vertical_gray));
    }

    private void initContent() {
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        adapter = new BottomPopupAdapter();
        adapter.bindToRecyclerView(recyclerView);
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this::onCancelClick);
        adapter.setOnItemClickListener(this::onItemClicked);
    }

    private void onCancelClick(View anchorView) {
        H();
    }

    /**
     * pos is the adapter position, so tapping the second row reports 1. The listener runs before
     * H() is called.
     */
    private void onItemClicked(BaseQuickAdapter adapter, View anchorView, int pos) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(pos);
        }
        H();
    }

    public BottomPopup setOnItemClickListener(OnItemClickListener2 listener) {
        this.itemClickListener = listener;
        return this;
    }

    /**
     * Each of these overrides pushes the current items to the adapter after super, so a list
     * changed by setItems shows on the next call.
     */
    @Override
    public void d() {
        super.d();
        adapter.setNewData(items);
    }

    @Override
    public void a(int gravity) {
        super.a(gravity);
        adapter.setNewData(items);
    }

    @Override
    public void a(View anchor) {
        super.a(anchor);
        adapter.setNewData(items);
    }

    @Override
    public void a_(int offsetX, int offsetY) {
        super.a_(offsetX, offsetY);
        adapter.setNewData(items);
    }

    public interface OnItemClickListener2 {
        void onItemClick(int pos);
    }
}
