/*
 * Backs the reorderable merge list, where each MediaItem row shows its title and formatted size.
 * The list the caller passes in is kept as-is, so swipes and drags edit that list in place.
 * FadeSwipeCallback calls onItemMove and onItemDismiss, which change the list and then notify the
 * RecyclerView so it animates the change. Pressing a row's handle calls the OnStartDragListener,
 * which MergeFragment answers by starting an ItemTouchHelper drag.
 */
package com.renmezo.audiovideocutter.merge;

import androidx.core.view.MotionEventCompat;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renmezo.audiovideocutter.model.MediaItem;
import com.renmezo.audiovideocutter.util.ExternalAppLauncher;
import com.renmezo.audiovideocutter.touch.ItemTouchListener;
import com.renmezo.audiovideocutter.touch.ItemTouchViewHolder;
import com.satella.videoaudiocutandmerge.R;

import java.util.Collections;
import java.util.List;

public class DragDropAdapter extends RecyclerView.Adapter<DragDropAdapter.ItemViewHolder> implements ItemTouchListener {

    /**
     * The list this adapter shows and edits; in MergeFragment it is the fragment's selectedFiles,
     * so reorders here change the merge order.
     */
    private List<MediaItem> items;
    /**
     * Told when a row's handle is pressed so the owner can start a drag on that row.
     */
    private final OnStartDragListener listener;

    DragDropAdapter(List<MediaItem> items, OnStartDragListener listener) {
        this.listener = listener;
        this.items = items;
    }

    @Override
    public void onItemDismiss(int position) {
        // Removing at the swiped position shifts later rows up by one, and notifyItemRemoved lets
        // the view animate that shift.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // A swap moves the dragged item one step at a time; for example [A, B, C] moved from 0 to
        // 1 becomes [B, A, C].
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drag_drop, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        MediaItem item = this.items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.sizeView.setText(ExternalAppLauncher.formatSize(item.getSize()));

        // Set on every bind because holders are reused, so the listener must capture the holder
        // now showing this row.
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    // Only the initial press starts the drag, so the drag begins at once rather
                    // than after a long press.
                    listener.onStartDrag(holder);
                }
                // Returning false leaves the event unconsumed so other touch handling still sees
                // it.
                return false;
            }
        });
    }

    /**
     * Caches one row's views and restyles the row when ItemTouchHelper picks it up or lets it go.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        public final TextView titleView;
        public final TextView sizeView;
        final ImageView handleView;

        ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            sizeView = (TextView) itemView.findViewById(R.id.size);
            handleView = (ImageView) itemView.findViewById(R.id.handle);

        }

        @Override
        public void onItemSelected() {
            // Called from FadeSwipeCallback.onSelectedChanged when a drag or swipe starts.
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onItemClear() {
            // Called from FadeSwipeCallback.clearView when the gesture ends, leaving the row light
            // gray.
            itemView.setBackgroundColor(Color.LTGRAY);
        }
    }

    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }
}
