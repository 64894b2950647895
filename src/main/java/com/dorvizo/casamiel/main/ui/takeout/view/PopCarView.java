/*
 * Shows the cart contents in a height-limited list, with buttons to clear the cart or clear
 * disabled goods, and forwards their events to one CartClickListener. Child views, the adapter and
 * listeners are set up on the first layout pass, not in the constructor. setData can therefore run
 * earlier; until the adapter exists, it only stores the items.
 */
package com.dorvizo.casamiel.main.ui.takeout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.takeout.WaiMaiCartBean;
import com.dorvizo.casamiel.main.ui.recycleview.CustomDecoration;
import com.dorvizo.casamiel.main.ui.takeout.adapter.ShippingCartAdapter;
import com.dorvizo.casamiel.widget.MaxHeightRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商店购物车
 */
public class PopCarView extends LinearLayout implements View.OnClickListener {

    private Context context;

    private TextView clearCarView, clearDisabledView;

    public ShippingCartAdapter cartAdapter;
    private MaxHeightRecyclerView cartRecyclerView;

    /**
     * The view owns this copy of the cart items; setData refills it in place, and the adapter is
     * built on this same list.
     */
    private List<WaiMaiCartBean> cartItems;

    private CartClickListener clickListener;

    public PopCarView(Context context) {
        super(context);
    }

    public PopCarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Copies the given items instead of keeping the caller's list; list must be non-null. Before
     * the first layout the adapter is null, and the items wait in cartItems.
     */
    public void setData(List<WaiMaiCartBean> list) {
        if(cartItems == null) cartItems = new ArrayList<>();
        cartItems.clear();
        cartItems.addAll(list);
        if (cartAdapter != null) cartAdapter.setNewData(cartItems);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // clearCarView is null only until the first pass, so setup runs once; initAdapter must
        // come before bindListeners, which registers on the adapter.
        if (clearCarView == null) {
            initViews();
            initAdapter();
            bindListeners();
        }

    }

    private void initViews() {
        clearCarView = findViewById(R.id.tv_clear_car);
        clearDisabledView = findViewById(R.id.tv_clear_disable_goods);

        cartRecyclerView = findViewById(R.id.car_recyclerview);
        cartRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        cartRecyclerView.addItemDecoration(
                new CustomDecoration(
                        context, 1, R.drawable.recyclerview_divider_weight));
    }

    private void initAdapter() {
        cartAdapter = new ShippingCartAdapter(cartItems);
        cartAdapter.bindToRecyclerView(cartRecyclerView);
    }

    private void bindListeners() {
        clearCarView.setOnClickListener(this);
        clearDisabledView.setOnClickListener(this);

        // Both amount changes go to onCartItemClick, with the increment or decrement passed in its
        // childPosition slot.
        cartAdapter.setCartChangeListener(new ShippingCartAdapter.CartChangeListener(){
            @Override
            public void onAmountAdded(View view, int position, int increment, WaiMaiCartBean item) {
                if (clickListener != null)
                    clickListener.onCartItemClick(view, position, increment, item);
            }

            @Override
            public void onAmountRemoved(View view, int position, int decrement, WaiMaiCartBean item) {
                if (clickListener != null)
                    clickListener.onCartItemClick(view, position, decrement, item);
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; with no listener set, a click does nothing.
        switch (view.getId()){
            case R.id.tv_clear_car:
                if(clickListener == null) return;
                clickListener.onClearCart();
                break;
            case R.id.tv_clear_disable_goods:
                if(clickListener == null) return;
                clickListener.onClearDisabledGoods();
                break;
        }
    }

    /**
     * Null until the first layout pass.
     */
    public ShippingCartAdapter getCartAdapter() {
        return cartAdapter;
    }

    public void setOnCustomClickListener(CartClickListener listener) {
        this.clickListener = listener;
    }

    public interface CartClickListener {
        void onCartItemClick(View view, int parentPosition, int childPosition, WaiMaiCartBean item);

        void onClearCart();

        void onClearDisabledGoods();
    }

}
