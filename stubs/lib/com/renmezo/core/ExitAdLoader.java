// Stand-in for com.renmezo.core.ExitAdLoader of the maker's ad library (not served): shows no ad,
// only a plain dialog asking whether to exit.
package com.renmezo.core;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.satella.videoaudiocutandmerge.R;

public class ExitAdLoader {
    private final Activity activity;
    private final Runnable onExit;
    private final boolean cancelable;

    private ExitAdLoader(Activity activity, Runnable onExit, boolean cancelable) {
        this.activity = activity;
        this.onExit = onExit;
        this.cancelable = cancelable;
    }

    // Asks whether to exit; confirming runs the exit callback. Back is always consumed.
    public boolean handleBackPressed() {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.confirm_exit)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onExit.run())
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(cancelable)
                .show();
        return true;
    }

    public static class Builder {
        private final Activity activity;
        private final Runnable onExit;
        private boolean cancelable = true;

        public Builder(Activity activity, String adUnitId, Runnable onExit) {
            this.activity = activity;
            this.onExit = onExit;
        }

        public Builder setTestMode(boolean testMode) {
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ExitAdLoader build() {
            return new ExitAdLoader(activity, onExit, cancelable);
        }
    }
}
