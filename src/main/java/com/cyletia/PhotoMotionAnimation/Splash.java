/*
 * Starts the ad requests while a splash layout shows, then opens StartActivity after a fixed delay
 * and finishes. Results go into static fields: the interstitial here, and the native ads in
 * NativeAdsUtils. Later screens can reach them there. The move on does not wait for loading, so
 * ads that have not arrived within the delay land in the same fields afterwards.
 */
package com.cyletia.PhotoMotionAnimation;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.cyletia.PhotoMotionAnimation.unified.NativeAdsUtils;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** Loads the ads the app shows later, then opens the home screen. */
public class Splash extends AppCompatActivity {

    private static final int NUMBER_OF_NATIVE_ADS = 5;
    private static final long SPLASH_MILLIS = 1500;
    private static final long AD_COOLDOWN_MILLIS = 30000;

    public static InterstitialAd interstitial;
    public static int adCount;
    /**
     * False from the first tick of a cooldown until it finishes, then true; before any cooldown
     * has run it keeps Java's default, false.
     */
    public static boolean timeCompleted;
    // Started when an interstitial closes: no other one is shown until it finishes.
    public static CountDownTimer adCooldownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Ticks once a second for 30 seconds, and every tick writes false again, so the flag turns
        // true only when a full countdown ends.
        adCooldownTimer = new CountDownTimer(AD_COOLDOWN_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeCompleted = false;
            }

            @Override
            public void onFinish() {
                timeCompleted = true;
            }
        };

        interstitial = new InterstitialAd(getApplicationContext());
        interstitial.setAdUnitId(getString(R.string.interstitial_id));
        // The load is asynchronous, so the interstitial may still be unloaded when this screen
        // closes.
        interstitial.loadAd(new AdRequest.Builder().build());

        NativeAdsUtils.launchNativeAd = NativeAdsUtils.getInstance().loadSingleNativeAd(getApplicationContext());
        // Emptied before the new request so ads from an earlier run of this screen are not kept;
        // the callback below then adds up to five.
        NativeAdsUtils.multipleNativeAds.clear();
        new AdLoader.Builder(getApplicationContext(), getString(R.string.native_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        NativeAdsUtils.multipleNativeAds.add(ad);
                    }
                })
                .build()
                .loadAds(new AdRequest.Builder().build(), NUMBER_OF_NATIVE_ADS);

        // The delay runs on the main looper whether or not any ad has loaded.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Splash.this, StartActivity.class));
                // Finishing removes the splash from the back stack, so pressing back on the home
                // screen does not return here.
                finish();
            }
        }, SPLASH_MILLIS);
    }
}
