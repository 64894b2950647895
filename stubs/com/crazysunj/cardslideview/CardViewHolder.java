// Stand-in for CardSlideView (com.crazysunj.cardslideview) 2.x: only what this app calls.
package com.crazysunj.cardslideview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CardViewHolder extends RecyclerView.ViewHolder {
    public CardViewHolder(View itemView) {
        super(itemView);
    }

    /** getView */
    public View a(int id) {
        return itemView.findViewById(id);
    }
}
