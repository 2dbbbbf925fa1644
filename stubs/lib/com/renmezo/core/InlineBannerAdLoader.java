// Stand-in for com.renmezo.core.InlineBannerAdLoader of the maker's ad library (not served): no
// banner ever loads.
package com.renmezo.core;

import android.app.Activity;
import android.widget.FrameLayout;

public class InlineBannerAdLoader {

    public static InlineBannerAdLoader with(Activity activity, FrameLayout container) {
        return new InlineBannerAdLoader();
    }

    public InlineBannerAdLoader setAdUnitId(String adUnitId) {
        return this;
    }

    public void load() {
    }
}
