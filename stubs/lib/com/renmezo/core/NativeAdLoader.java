// Stand-in for com.renmezo.core.NativeAdLoader of the maker's ad library (not served): no native
// ad ever loads.
package com.renmezo.core;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdLoader {

    public void load() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder setAdUnitId(String adUnitId) {
            return this;
        }

        public Builder setContainer(FrameLayout container) {
            return this;
        }

        public Builder setLayout(int layoutId) {
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader();
        }
    }
}
