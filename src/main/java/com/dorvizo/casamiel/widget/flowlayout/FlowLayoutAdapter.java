/*
 * Supplies tag views and a preset selection to a TagFlowLayout. Setting data or a selection calls
 * notifyDataChanged(), which runs the callback that the layout installs in setAdapter, so the
 * layout rebuilds. Before an adapter is attached, these calls only update state.
 */
package com.dorvizo.casamiel.widget.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * TagFlowLayout 的数据适配器
 */
public abstract class FlowLayoutAdapter<T> {
    private List<T> data;
    private final Set<Integer> selectedList = new HashSet<>();
    private Runnable onDataChanged;

    public FlowLayoutAdapter(List<T> data) {
        this.data = data;
    }

    public abstract View getView(FlowLayout parent, int position, T item);

    public int getCount() {
        // Null data counts as zero items.
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataChanged();
    }

    public void setSelectedList(Set<Integer> selectedList) {
        this.selectedList.clear();
        // Copies the given positions, so later changes to the caller's set do not affect this one.
        this.selectedList.addAll(selectedList);
        notifyDataChanged();
    }

    public void setSelectedPosition(int position) {
        selectedList.clear();
        selectedList.add(position);
        notifyDataChanged();
    }

    Set<Integer> getSelectedList() {
        return selectedList;
    }

    void setOnDataChanged(Runnable onDataChanged) {
        this.onDataChanged = onDataChanged;
    }

    public void notifyDataChanged() {
        if (onDataChanged != null) onDataChanged.run();
    }
}
