/*
 * List adapter for the multiselection library's left-side list of media items, using a row layout
 * the caller chooses. Each row is filled by ItemViewHolder.bindItem and reports clicks to an
 * ItemClickListener.
 */
package com.renmezo.audiovideocutter.merge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.renmezo.audiovideocutter.adapter.ItemViewHolder;
import com.renmezo.audiovideocutter.model.MediaItem;
import com.renmezo.audiovideocutter.touch.ItemClickListener;
import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;

public class SelectAdapter extends BaseLeftAdapter<MediaItem, ItemViewHolder> {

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
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // The base library binding runs first, and the row's content and click handler are then
        // set on top of it.
        super.onBindViewHolder(holder, position);

        ItemViewHolder.bindItem(context, holder, getItemAt(position));

        // The position is read when the click happens, so it matches the row's place even if items
        // have moved since binding.
        holder.itemView.setOnClickListener(view -> clickListener.onItemClick(holder.getAdapterPosition()));
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ItemViewHolder(view);
    }
}
