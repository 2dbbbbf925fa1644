/*
 * Draws a gray bar with a green left handle and a red right handle whose positions are fractions,
 * with leftProgress never above rightProgress. ACTION_DOWN picks the nearer handle. ACTION_MOVE
 * moves it, clamped against the other, redraws and reports the fraction and its time in ms, which
 * uses the duration from setVideoPath. UP or CANCEL ends the drag. reset restores the full range.
 */
package com.renmezo.audiovideocutter.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renmezo.audiovideocutter.util.MediaUtils;

/**
 * A bar with two handles giving the start and end of a range, as fractions (0..1) of the video
 * length.
 */
public class VideoTimelineView extends View {

    /**
     * Called while a handle is dragged, with its position and its time in ms.
     */
    public interface OnProgressChangeListener {
        void onProgressChange(float progress, long progressTime);
    }

    private final Paint barPaint = new Paint();
    private final Paint leftPaint = new Paint();
    private final Paint rightPaint = new Paint();
    /**
     * 12 dp converted to pixels with the display density.
     */
    private final float handleWidth;
    private float leftProgress = 0f;
    private float rightProgress = 1f;
    // 0 none, 1 left, 2 right
    private int dragging;
    private long videoLength;
    private OnProgressChangeListener listener;

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.GRAY);
        leftPaint.setColor(Color.GREEN);
        rightPaint.setColor(Color.RED);
        handleWidth = 12 * getResources().getDisplayMetrics().density;
    }

    public void reset() {
        leftProgress = 0f;
        rightProgress = 1f;
        dragging = 0;
        invalidate();
    }

    public void setVideoPath(String path) {
        // The length is 0 when the duration is unknown, so every reported time is then 0.
        videoLength = MediaUtils.getDuration(path);
    }

    public long getVideoLength() {
        return videoLength;
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    // x of a handle's left edge
    private float handleX(float progress) {
        // Handles move over width minus handleWidth so that the right handle at 1 stays fully
        // visible; with width 500 and handle 24, progress 1 gives x 476.
        return progress * (getWidth() - handleWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        // The bar fills the middle third of the height, and the handles span the full height.
        canvas.drawRect(0, h / 3, getWidth(), h * 2 / 3, barPaint);
        float l = handleX(leftProgress);
        float r = handleX(rightProgress);
        canvas.drawRect(l, 0, l + handleWidth, h, leftPaint);
        canvas.drawRect(r, 0, r + handleWidth, h, rightPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        // Treats the touch as the handle's center and clamps to 0..1; with width 500 and handle
        // 24, x 250 gives (250 - 12) / 476 = 0.5.
        float progress = Math.max(0f, Math.min(1f, (x - handleWidth / 2) / (getWidth() - handleWidth)));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(progress - leftProgress);
                float toRight = Math.abs(progress - rightProgress);
                // on a tie the side of the touch decides, so joined handles can still part
                dragging = toLeft < toRight || (toLeft == toRight && progress < leftProgress) ? 1 : 2;
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move without a preceding down on this view is not consumed.
                if (dragging == 0) {
                    return false;
                }
                if (dragging == 1) {
                    // The left handle stops at the right one and the right handle stops at the
                    // left one, so they can meet but never cross.
                    leftProgress = Math.min(progress, rightProgress);
                    progress = leftProgress;
                } else {
                    rightProgress = Math.max(progress, leftProgress);
                    progress = rightProgress;
                }
                invalidate();
                if (listener != null) {
                    // The time is the fraction of the length, e.g. 0.25 of 80000 ms gives 20000.
                    listener.onProgressChange(progress, (long) (progress * videoLength));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                return true;
            default:
                // Other actions, such as extra pointers, go to the View default.
                return super.onTouchEvent(event);
        }
    }
}
