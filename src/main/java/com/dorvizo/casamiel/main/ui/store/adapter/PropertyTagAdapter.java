/*
 * Supplies the tag views for a flow layout of product property values, one inflated text view per
 * ItemBean. Selection is single: setSelectedIndex wraps one index in a set and passes it to
 * setSelectedIndices. That method keeps at most one index and asks the flow layout to redraw
 * through notifyDataChanged. The selectable flag is only stored and exposed here for other code to
 * read.
 */
package com.dorvizo.casamiel.main.ui.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.detail.ItemBean;
import com.dorvizo.casamiel.widget.flowlayout.FlowLayout;
import com.dorvizo.casamiel.widget.flowlayout.FlowLayoutAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PropertyTagAdapter extends FlowLayoutAdapter<ItemBean> {

    private Context context;

    private List<ItemBean> items;

    /**
     * -1 means no tag is selected.
     */
    private int selectedIndex = -1;

    private boolean selectable = true;

    public PropertyTagAdapter(Context context, List<ItemBean> items) {
        super(items);
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the list and asks the flow layout to rebuild its views from it.
     */
    public void setItems(List<ItemBean> items) {
        if (this.items != null) {
            this.items.clear();
            this.items = null;
        }
        this.items = items;
        notifyDataChanged();
    }

    @Override
    public View getView(FlowLayout parent, int index, ItemBean item) {
        // A fresh view is inflated on every call, so each notifyDataChanged rebuilds every tag
        // from the current items.
        View view = LayoutInflater.from(context).inflate(R.layout.item_store_list_propery_item_grid, parent, false);
        ((TextView) view.findViewById(R.id.tv_name)).setText(item.getPropertyValue());
        return view;
    }

    public List<ItemBean> getItems() {
        return items;
    }

    public void setSelectedIndex(int index) {
        Set<Integer> set = new HashSet<>();
        set.add(index);
        setSelectedIndices(set);
    }

    public void setSelectedIndices(Set<Integer> index) {
        // Copying the set into a list gives it a first element to read. In a HashSet holding
        // several entries, which one comes first depends on hashing, not on the order they were
        // added. An empty set clears the selection to -1.
        List<Integer> indexs = new ArrayList<>(index);
        if (indexs.size() > 0) {
            // only the first index counts; a negative one leaves the selection as it is
            int first = indexs.get(0);
            if (first >= 0) {
                selectedIndex = first;
            }
        } else {
            selectedIndex = -1;
        }
        notifyDataChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
