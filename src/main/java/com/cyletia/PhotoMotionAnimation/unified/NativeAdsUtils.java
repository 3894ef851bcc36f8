/*
 * Loads native ads through the Mobile Ads AdLoader and puts them into frames. loadSingleNativeAd
 * returns a NativeAds slot right away, and that slot fills later. refreshAd starts a load and
 * hands each ad that arrives to showUnifiedNativeAd, which swaps it into a FrameLayout. The static
 * fields hold ads that several screens share, and isOnline reports whether a network is connected.
 */
package com.cyletia.PhotoMotionAnimation.unified;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyletia.PhotoMotionAnimation.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

/** The native ads the screens share: the gallery's list, the launch ad and the share screen's ad. */
public class NativeAdsUtils {

    private static NativeAdsUtils instance;

    /**
     * The list is final, so screens share this one reference; UnifiedRecyclerViewAdapter shows
     * items of this type as ad rows.
     */
    public static final List<UnifiedNativeAd> multipleNativeAds = new ArrayList<>();
    public static NativeAds launchNativeAd;
    public static NativeAds shareNativeAd;

    public static NativeAdsUtils getInstance() {
        if (instance == null) {
            instance = new NativeAdsUtils();
        }
        return instance;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, so a missing manager counts as offline, and so does
        // having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public NativeAds loadSingleNativeAd(Context context) {
        NativeAds nativeAds = new NativeAds();
        new AdLoader.Builder(context, context.getString(R.string.native_id))
                .forUnifiedNativeAd(nativeAds)
                .build()
                .loadAd(new AdRequest.Builder().build());
        // The slot comes back before the load finishes, and it reads as not loaded until the
        // callback stores the ad.
        return nativeAds;
    }

    /** Puts the ad's views into the frame and hides the loading text. */
    public void showUnifiedNativeAd(Context context, FrameLayout frameLayout, TextView textView, UnifiedNativeAd ad) {
        View adView = LayoutInflater.from(context).inflate(R.layout.ad_unified, frameLayout, false);
        ((TextView) adView.findViewById(R.id.ad_headline)).setText(ad.getHeadline());
        ((TextView) adView.findViewById(R.id.ad_body)).setText(ad.getBody());
        ((TextView) adView.findViewById(R.id.ad_call_to_action)).setText(ad.getCallToAction());
        // Clearing the frame first means a newer ad replaces the one shown before instead of being
        // added next to it.
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
        textView.setVisibility(View.GONE);
    }

    /** Loads a fresh ad into the frame; the text tells of the load and of a failure. */
    public void refreshAd(final Context context, final FrameLayout frameLayout, final TextView textView) {
        // Each refresh shows the loading text again, because an earlier showUnifiedNativeAd may
        // have hidden it.
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.ad_loading);
        new AdLoader.Builder(context, context.getString(R.string.native_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        showUnifiedNativeAd(context, frameLayout, textView, ad);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // On a failure the frame keeps whatever ad it showed before; only the text
                        // changes.
                        textView.setText(R.string.ad_failed);
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }
}
