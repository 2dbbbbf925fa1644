package com.renmezo.audiovideocutter.touch;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.m;

/**
 * Handles swiping and movement.
 */
public class FadeSwipeCallback extends m.f {

    /**
     * Full alpha.
     */
    public static final float ALPHA_FULL = 1.0f;
    /**
     * Every accepted move and swipe is forwarded here, so the list must change in step with the
     * adapter.
     */
    private final ItemTouchListener listener;

    public FadeSwipeCallback(ItemTouchListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void a(Canvas c, RecyclerView recyclerView, RecyclerView.d0 viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.a(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // Only state 1, the swipe state, fades; dragging keeps full alpha.
        if (actionState == 1) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = ALPHA_FULL - Math.abs(dX) / (float) viewHolder.a_5.getWidth();
            viewHolder.a_5.setAlpha(alpha);
        }
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public boolean c() {
        return true;
    }

    @Override
    public int c(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
        // Drag up or down only, so reordering stays vertical.
        final int dragFlags = 3; // up | down
        // Swipe towards start or end dismisses the row.
        final int swipeFlags = 48; // start | end
        return m.f.d(dragFlags, swipeFlags);
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.d0 source, RecyclerView.d0 target) {
        // Only items of the same view type can swap places
        if (source.j() != target.j()) {
            return false;
        }
        // Returning true tells the helper the move happened, so the listener must already have
        // swapped the data.
        this.listener.onItemMove(source.h(), target.h());
        return true;
    }

    @Override
    public void b(RecyclerView.d0 viewHolder, int i) {
        // The swipe direction is ignored; either way removes the item.
        this.listener.onItemDismiss(viewHolder.h());
    }

    @Override
    public void a(RecyclerView.d0 viewHolder, int itemState) {
        // Any non-idle state marks the holder; the cast fails for holders that do not implement
        // ItemTouchViewHolder.
        if (itemState != 0) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
        // Called after the holder update so the base class sees the final look.
        super.a(viewHolder, itemState);
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
        super.a(recyclerView, viewHolder);
        // Restores alpha after a swipe that was cancelled, since recycled views would otherwise
        // keep the fade.
        viewHolder.a_5.setAlpha(ALPHA_FULL);
        ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
        itemViewHolder.onItemSelected();
    }
}
