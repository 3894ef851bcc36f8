// Stand-in of the ad network's SDK (not available here): loads plain local native test ads while
// online, at once and in order; offline it reports a network error. Nothing is fetched or billed.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {

    private final Context context;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        loadAds(request, 1);
    }

    public void loadAds(AdRequest request, int count) {
        if (!TestAds.online(context)) {
            if (adListener != null) {
                adListener.onAdFailedToLoad(TestAds.ERROR_CODE_NETWORK_ERROR);
            }
            return;
        }
        // Ads are handed to the listener at once on the calling thread, unlike the SDK, which
        // loads them over the network and calls back later.
        for (int i = 1; i <= count; i++) {
            listener.onUnifiedNativeAdLoaded(new UnifiedNativeAd("Test ad " + i,
                    "A plain test ad of the stand-in ad network", "Open"));
        }
    }

    public static class Builder {
        private final Context context;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;
        private AdListener adListener;

        /**
         * adUnitId is ignored here, unlike the SDK, which uses it for every request.
         */
        public Builder(Context context, String adUnitId) {
            this.context = context.getApplicationContext();
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
