/*
 * Sets the ItemTouchHelper rules for a list whose adapter implements ItemTouchListener: vertical
 * drags reorder rows and horizontal swipes remove them, and a row fades as it slides. Gesture
 * results go to onItemMove and onItemDismiss. Rows must implement ItemTouchViewHolder, because
 * selection and release cast each holder to that type to restyle it.
 */
package com.renmezo.audiovideocutter.touch;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * Handles swiping and movement.
 */
public class FadeSwipeCallback extends ItemTouchHelper.Callback {

    /**
     * Full alpha.
     */
    public static final float ALPHA_FULL = 1.0f;
    /**
     * The adapter that applies moves and removals to its data.
     */
    private final ItemTouchListener listener;

    public FadeSwipeCallback(ItemTouchListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = ALPHA_FULL - Math.abs(dX) / viewHolder.itemView.getWidth();
            // For a 400-pixel-wide row, dX of -100 gives 0.75, and a full 400 gives 0.
            viewHolder.itemView.setAlpha(alpha);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Long-press dragging works alongside the handle in DragDropAdapter, which starts drags
        // directly.
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drags go up or down only, and swipes go either way horizontally, so a swipe in either
        // direction removes the row.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Only items of the same view type can swap places
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // Returning true tells ItemTouchHelper the swap was done, so it keeps tracking the row at
        // its new place.
        this.listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The swipe direction is ignored; both directions dismiss the row.
        this.listener.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int itemState) {
        // The idle state has no picked-up row, so the cast runs only for a drag or swipe.
        if (itemState != ItemTouchHelper.ACTION_STATE_IDLE) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemSelected();
        }
        super.onSelectedChanged(viewHolder, itemState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Holders are reused, so a row faded by a swipe is restored to full alpha before it shows
        // other data.
        viewHolder.itemView.setAlpha(ALPHA_FULL);
        ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
        itemViewHolder.onItemClear();
    }
}
