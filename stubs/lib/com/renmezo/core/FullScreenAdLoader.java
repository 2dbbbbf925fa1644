// Stand-in for com.renmezo.core.FullScreenAdLoader of the maker's ad library (not served): no
// full-screen ad ever loads or shows.
package com.renmezo.core;

import android.content.Context;

public class FullScreenAdLoader {
    private static final FullScreenAdLoader INSTANCE = new FullScreenAdLoader();

    public static FullScreenAdLoader getInstance(Context context) {
        return INSTANCE;
    }

    public FullScreenAdLoader setTestMode(boolean testMode) {
        return this;
    }

    public FullScreenAdLoader setAdUnitId(String adUnitId) {
        return this;
    }

    public void load() {
    }

    public void show() {
    }
}
