package com.renmezo.audiovideocutter.touch;

/**
 * Callback told when a row is swiped away or dragged elsewhere.
 */
public interface ItemTouchListener {

    void onItemDismiss(int position);

    void onItemMove(int fromPosition, int toPosition);
}
