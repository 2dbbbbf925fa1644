package com.renmezo.audiovideocutter.touch;

/**
 * Hooks a row uses to restyle itself when gestures start and end.
 */
public interface ItemTouchViewHolder {

    void onItemSelected();

    void onItemClear();
}
