/*
 * Holds one native ad from an AdLoader. The loader calls onUnifiedNativeAdLoaded when the ad
 * arrives, and callers check isUnifiedNativeAppAdLoaded before they read it.
 */
package com.cyletia.PhotoMotionAnimation.unified;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** One native ad slot: empty until its ad arrives. */
public class NativeAds implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    private UnifiedNativeAd unifiedNativeAppAd;

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
        unifiedNativeAppAd = ad;
    }

    public boolean isUnifiedNativeAppAdLoaded() {
        // This stays false until the ad arrives, and a failed load leaves it false.
        return unifiedNativeAppAd != null;
    }

    public UnifiedNativeAd getUnifiedNativeAppAd() {
        return unifiedNativeAppAd;
    }
}
