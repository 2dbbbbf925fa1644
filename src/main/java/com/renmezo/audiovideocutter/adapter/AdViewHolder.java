/*
 * Holds one native ad row for the media list. The constructor finds the ad container in the row,
 * and populateNativeAd fills its headline, button, icon, rating and advertiser views from a loaded
 * ad, then hands the ad to the container. Because the holder extends the item holder, the ad row
 * layout is also searched for the item views, and the adapter writes item text into them for ad
 * positions too.
 */
package com.renmezo.audiovideocutter.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.satella.videoaudiocutandmerge.R;

class AdViewHolder extends ItemViewHolder {

    UnifiedNativeAdView adView;

    AdViewHolder(View itemView) {
        super(itemView);
        adView = (UnifiedNativeAdView) itemView.findViewById(R.id.ad_view);
    }

    /**
     * Each asset view is registered with the ad container before it is filled, so the container
     * knows which child views belong to the ad. The rating and the advertiser share one slot: a
     * rating hides the advertiser, and with neither the advertiser is INVISIBLE, so the row keeps
     * its space.
     */
    void populateNativeAd(UnifiedNativeAd nativeAd) {
        // Visible AdsView
        adView.setVisibility(View.VISIBLE);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            adView.getAdvertiserView().setVisibility(View.GONE);
        }

        // Binding the ad comes last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }
}
