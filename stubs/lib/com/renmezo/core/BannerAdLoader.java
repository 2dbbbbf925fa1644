// Stand-in for com.renmezo.core.BannerAdLoader of the maker's ad library (not served): no banner
// ever loads.
package com.renmezo.core;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerAdLoader {

    public static BannerAdLoader with(Activity activity, FrameLayout container, boolean large) {
        return new BannerAdLoader();
    }

    public BannerAdLoader setAdUnitId(String adUnitId) {
        return this;
    }

    public void load() {
    }
}
