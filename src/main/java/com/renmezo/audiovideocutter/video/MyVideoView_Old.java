package com.renmezo.audiovideocutter.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

/**
 * VideoView that tells a listener when it starts and pauses.
 */
public class MyVideoView_Old extends VideoView {

    /**
     * Told about play and pause while handling is on.
     */
    public interface MediaListener {
        void onPause();

        void onPlay();

        void onProgress(long pos);
    }

    private MediaListener mediaListener;
    /**
     * On by default. When off, start and pause still work but report nothing.
     */
    private boolean handleListener = true;

    public MyVideoView_Old(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The controller stays over the video by the layout, so nothing is kept here.
    public void setDependentView(View view) {
    }

    /**
     * A null listener is allowed; calls are then skipped.
     */
    public void setMediaListener(MediaListener listener) {
        mediaListener = listener;
    }

    /**
     * Switches the listener calls off (false) and on (true).
     */
    public void setHandleListener(boolean handle) {
        handleListener = handle;
    }

    @Override
    public void start() {
        super.start();
        // Called after super, so the listener sees the new playing state.
        if (handleListener && mediaListener != null) {
            mediaListener.onPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (handleListener && mediaListener != null) {
            mediaListener.onPause();
        }
    }
}
