// Stand-in for com.google.android.gms.ads.AdRequest of the old Google Mobile Ads API (not served
// here).
package com.google.android.gms.ads;

/**
 * ERROR_CODE_NO_FILL is package-private here but public in the library.
 */
public class AdRequest {
    // Error code reported when no ad is available.
    static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
