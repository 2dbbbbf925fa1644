package com.renmezo.audiovideocutter.touch;

/**
 * Callback pair that reports the position where a swipe starts and ends.
 */
public interface SwipeStateListener {
    void onSwipeStart(int position);
    void onSwipeEnd(int position);
}
