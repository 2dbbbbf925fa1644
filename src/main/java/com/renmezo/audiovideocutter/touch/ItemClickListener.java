/*
 * Callback that receives the adapter position of a clicked row.
 */
package com.renmezo.audiovideocutter.touch;

public interface ItemClickListener {
    void onItemClick(int position);
}
