/*
 * Hosts a StoreFragment inside a frame container; only initView does any work, while initData,
 * initListener and onSingleClick are empty.
 */
package com.dorvizo.casamiel.main.ui.home.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.store.fragment.StoreFragment;

public class CakeStoreActivity extends BaseActivity {

    private ImageButton backButton;
    private FrameLayout container;

    private StoreFragment storeFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cake_store;
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onSingleClick(View view) {

    }

    @Override
    protected void initView() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        container = (FrameLayout) findViewById(R.id.fl_container);
        storeFragment = new StoreFragment();
        // Uses replace rather than add, so whatever already sits in fl_container is removed and
        // only this new fragment remains. commit schedules the change to run asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, storeFragment).commit();
    }
}
