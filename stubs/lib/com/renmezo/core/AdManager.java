// Stand-in for com.renmezo.core.AdManager of the maker's ad library (not served): keeps the native
// ads handed to it; since no ad ever loads here, the list stays empty.
package com.renmezo.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

public class AdManager {
    private static final AdManager INSTANCE = new AdManager();
    private final List<UnifiedNativeAd> nativeAds = new ArrayList<>();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        nativeAds.add(ad);
    }

    public List<UnifiedNativeAd> getNativeAds() {
        return nativeAds;
    }

    public void destroy() {
        nativeAds.clear();
    }
}
