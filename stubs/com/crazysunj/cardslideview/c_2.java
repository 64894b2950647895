// Stand-in for CardSlideView (com.crazysunj.cardslideview) 2.x: only what this app calls.
package com.crazysunj.cardslideview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/** CardHolder */
public interface c_2<T> {
    /** onCreateView */
    View a(@NonNull LayoutInflater inflater, @NonNull ViewGroup container);

    /** onBindView */
    void a(@NonNull CardViewHolder holder, T data, int position);
}
