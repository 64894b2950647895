/*
 * Callbacks for count changes, with a reason type for changes that are refused.
 */
package com.dorvizo.casamiel.widget.add;

/**
 * AnimShopButton 加减回调
 */
public interface IOnAddDelListener {

    enum FailType {
        COUNT_MAX
    }

    void onAddSuccess(int count);

    void onAddFailed(int count, FailType failType);

    void onDelSuccess(int count);

    void onDelFailed(int count, FailType failType);
}
