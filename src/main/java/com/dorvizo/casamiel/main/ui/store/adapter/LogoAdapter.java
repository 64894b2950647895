/*
 * Shows a fixed logo as one vlayout row. The single item inflates item_store_logo, and binding
 * loads the logo_home drawable into it through GlideUtils. It holds no data and has no click
 * handling, so it has nothing that would need notifying.
 */
package com.dorvizo.casamiel.main.ui.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.utils.GlideUtils;

public class LogoAdapter extends DelegateAdapter.Adapter {
    private Context context;
    private LayoutHelper layoutHelper;

    public LogoAdapter(Context context, LayoutHelper layoutHelper) {
        this.context = context;
        this.layoutHelper = layoutHelper;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public int getItemCount() {
        // Always one row, because the logo is the section's only content.
        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Delegates to inflateViewHolder, which returns the concrete LogoViewHolder that the cast
        // in onBindViewHolder expects.
        return inflateViewHolder(parent, viewType);
    }

    @NonNull
    public LogoViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_store_logo, parent, false);
        return new LogoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindLogoHolder(((LogoViewHolder) holder), position);
    }

    public void bindLogoHolder(@NonNull LogoViewHolder holder, int position) {
        // The image comes from a bundled drawable resource rather than a URL, so every bind shows
        // the same logo.
        GlideUtils.loadResourceImage(context, holder.logoImage, R.drawable.logo_home);
    }

    @Override
    public int getItemViewType(int position) {
        // View type 4 keeps this holder class apart from the other store sections.
        return 4;
    }

    class LogoViewHolder extends RecyclerView.ViewHolder {
        ImageView logoImage;

        public LogoViewHolder(View itemView) {
            super(itemView);
            logoImage = itemView.findViewById(R.id.iv_logo);
        }
    }
}
