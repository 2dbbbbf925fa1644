// Stand-in for com.google.android.gms.ads.AdListener of the old Google Mobile Ads API (not served
// here): empty callbacks.
package com.google.android.gms.ads;

/**
 * Only these two callbacks; the library's class also has onAdOpened, onAdClosed and others.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
