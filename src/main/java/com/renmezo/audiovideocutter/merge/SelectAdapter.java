package com.renmezo.audiovideocutter.merge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.h0;

import com.renmezo.audiovideocutter.adapter.ItemViewHolder;
import com.renmezo.audiovideocutter.model.MediaItem;
import com.renmezo.audiovideocutter.touch.ItemClickListener;
import com.yalantis.multiselection.lib.f.b_2;

/**
 * Adapter for choosing media in a multi-selection list; rows use the layout given by the caller.
 */
public class SelectAdapter extends b_2<MediaItem, ItemViewHolder> {

    private int layoutId;
    private final ItemClickListener clickListener;
    private final Context context;

    SelectAdapter(Context context, int layoutId, ItemClickListener clickListener) {
        super(MediaItem.class);
        this.context = context;
        this.layoutId = layoutId;
        this.clickListener = clickListener;

    }

    @Override
    public void b(@h0 ItemViewHolder holder, int position) {
        super.b(holder, position);

        // Reads the item for this position from the base class, not from a local list.
        ItemViewHolder.bindItem(context, holder, g(position));

        // Reads the position at click time, since it can shift after binding.
        holder.a_5.setOnClickListener(view -> clickListener.onItemClick(holder.h()));
    }

    @h0
    @Override
    public ItemViewHolder b(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ItemViewHolder(view);
    }
}
